package com.valtaren.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valtaren.data.UserLogoutListener;
import com.valtaren.data.UserPayListener;
import com.valtaren.platform.android.IDispatcherCallback;
import com.valtaren.platform.android.RKPlatformManager;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.UriHelper;
import com.valtaren.stubs.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game's side of the tests: an activity that calls the SDK, and helpers to drive the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity game;
    protected final List<String> calls = new ArrayList<String>();
    protected final RKPlatformManager sdk = RKPlatformManager.getInstance();

    @Before
    public void startGame() throws Exception {
        server = PlatformServer.start();
        UriHelper.isLogin = false;
        CurrentUserData.currentUserData = null;
        AppConfig.isFaceBoook = false;
        AppConfig.hotActUrl = "";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** a callback that records what the SDK hands back */
    protected IDispatcherCallback callback(final String name) {
        return new IDispatcherCallback() {
            public void onFinished(String result) {
                calls.add(name + ".onFinished " + result);
            }

            public void onError(String error) {
                calls.add(name + ".onError " + error);
            }

            public void onCancel() {
                calls.add(name + ".onCancel");
            }
        };
    }

    protected void init() {
        sdk.rkInit(game, "1001", "", 2, new UserLogoutListener() {
            public void onInit(String msg) {
                calls.add("onInit " + msg);
            }
        }, new UserPayListener() {
            public void onFinished(String msg) {
                calls.add("pay.onFinished " + msg);
            }

            public void onError(String msg) {
                calls.add("pay.onError " + msg);
            }

            public void onCancel() {
                calls.add("pay.onCancel");
            }
        });
        waitFor(() -> !AppConfig.hotActUrl.isEmpty());
    }

    /** runs the main looper until the condition holds (answers from the server arrive on it) */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForCall(String prefix) {
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    /** the next screen the SDK started, of the given class, created and resumed */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(cls.getSimpleName() + " was not started", intent != null);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends View> T view(Activity act, String id) {
        T v = act.findViewById(FindViewByIdUtils.getId(act, id));
        assertTrue("no view " + id, v != null);
        return v;
    }

    protected void click(Activity act, String id) {
        view(act, id).performClick();
    }

    protected void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected String string(String name) {
        return FindViewByIdUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** a member account the server knows */
    protected PlatformServer.Account member(String account, String pwd, String email) {
        PlatformServer.Account a = new PlatformServer.Account();
        a.account = account;
        a.pwd = pwd;
        a.email = email;
        a.uid = String.valueOf(System.nanoTime());
        a.type = "2";
        synchronized (server) {
            server.accounts.put(account, a);
        }
        return a;
    }
}
