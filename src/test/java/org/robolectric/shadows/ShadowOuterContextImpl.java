package org.robolectric.shadows;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android hands a receiver the context that registered it, and the SDK's screens cast it to Activity;
 * Robolectric's activities share the application's ContextImpl and their receivers get the sender's context.
 * While the tests create and resume a screen (when the SDK registers its receivers), this hands that screen on.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {
    /**
     * Maps each receiver to its wrapper so that unregistering removes the wrapper actually
     * registered. Registering the same receiver twice keeps only the latest wrapper.
     */
    private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<BroadcastReceiver, BroadcastReceiver>();
    /** the screen whose onCreate/onResume runs now */
    public static Activity registering;

    @Implementation
    @Override
    protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
        // Outside open(), receivers are registered as usual.
        if (registering == null) {
            return super.registerReceiver(receiver, filter);
        }
        // The screen is captured now, because registering is cleared once setup ends.
        final Activity owner = registering;
        BroadcastReceiver toOwner = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(owner, intent);
            }
        };
        registered.put(receiver, toOwner);
        return super.registerReceiver(toOwner, filter);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver toOwner = registered.remove(receiver);
        // Receivers registered without a wrapper are passed through unchanged.
        super.unregisterReceiver(toOwner != null ? toOwner : receiver);
    }
}
