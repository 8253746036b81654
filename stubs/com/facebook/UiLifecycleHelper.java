// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.helperCallbacks.add(callback);
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        Session.helperCallbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
