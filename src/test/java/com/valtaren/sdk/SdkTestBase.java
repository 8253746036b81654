package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valtaren.data.UserLogoutListener;
import com.valtaren.data.UserPayListener;
import com.valtaren.platform.android.IDispatcherCallback;
import com.valtaren.platform.android.RKPlatformManager;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.apis.ResetPasswordActivity;
import com.valtaren.platform.android.apis.UserCenterActivity;
import com.valtaren.platform.android.apis.UserInfoActivity;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.ui.floating.FloatView;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.UriHelper;
import com.valtaren.stubs.PlatformServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowOuterContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game's side of the tests: an activity that calls the SDK, and helpers to drive the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity game;
    protected final List<String> calls = new ArrayList<String>();
    protected final RKPlatformManager sdk = RKPlatformManager.getInstance();

    @Before
    public void startGame() throws Exception {
        // start() creates the server only once and then returns the same instance, so its flags
        // and accounts carry over from earlier tests unless they are reset here.
        server = PlatformServer.start();
        UriHelper.isLogin = false;
        CurrentUserData.currentUserData = null;
        AppConfig.isFaceBoook = false;
        AppConfig.hotActUrl = "";
        LoginActivity.fbSession = null;
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        System.clearProperty("facebook.request.to");
        // Both flags stay set on the shared server until a test changes them, so they are cleared
        // before every test.
        server.setOrdersPaid(false);
        server.setFailing(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBuild.setModel("Redmi Note 8/Pro"); // a device model that the requests must URL-encode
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
        // rkInit returns before the server answers. hotActUrl was emptied in startGame, so it
        // holds a value only once this init's answer has been handled on the main looper.
        waitFor(() -> !AppConfig.hotActUrl.isEmpty());
    }

    /** runs the main looper until the condition holds (answers from the server arrive on it) */
    protected void waitFor(BooleanSupplier condition) {
        // A 15 second limit, checked before each round, so a condition that never holds fails with
        // "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what the server's answers posted to the main looper. The sleep gives the
            // threads doing the requests time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle also runs tasks posted along with the answer that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForCall(String prefix) {
        // A prefix such as "login." matches onFinished, onError and onCancel alike, so the wait
        // ends whichever way the SDK answers.
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    /** the next screen the SDK started, of the given class, created and resumed */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> cls) {
        // getNextStartedActivity consumes each intent, so started screens of other classes that
        // this loop skips are dropped and cannot be opened later.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(cls.getSimpleName() + " was not started", intent != null);
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
        // Receivers that the screen registers while it is created and resumed get this screen as
        // their context (see ShadowOuterContextImpl). The finally block clears it even if setup
        // throws, so later registrations are not redirected.
        ShadowOuterContextImpl.registering = screen.get();
        try {
            return screen.setup().get();
        } finally {
            ShadowOuterContextImpl.registering = null;
        }
    }

    protected <T extends View> T view(Activity act, String id) {
        // Ids are looked up by name at run time. A name that does not resolve fails with the id in
        // the message instead of a NullPointerException later.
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
        // Idle first so a toast that is still posted to the looper has been shown. The result is
        // null if no toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected String string(String name) {
        return FindViewByIdUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** logs in through the SDK's login screen, as a player does */
    protected void login(String account, String pwd) {
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        type(login, "edt_usn", account);
        type(login, "e_pwd", pwd);
        click(login, "rk_login");
        waitForCall("login.");
    }

    /** quick login as a new guest; returns the login screen with its bind reminder */
    protected LoginActivity guestLogin() {
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        click(login, "rk_fast_login");
        waitForCall("login.");
        return login;
    }

    /** picks an entry of a list screen and hands its result back to the screen that asked */
    protected void pick(Activity parent, Activity list, int position) {
        ListView lv = view(list, "pay_classify_list_lv");
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // Robolectric does not deliver a finished screen's result to the screen that started it,
        // so it is handed over here. list.getIntent() must be the intent the parent started,
        // because that intent identifies the request.
        shadowOf(parent).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** the browser's part: opens the page and returns where the server sends it on to */
    protected String browse(String url) throws Exception {
        StringBuilder escaped = new StringBuilder(); // as a browser does with spaces and other letters
        // Printable ASCII, including '%', passes through unchanged. Spaces, control characters and
        // non-ASCII letters go through URLEncoder, so "a b é" becomes "a+b+%C3%A9".
        for (char c : url.toCharArray()) {
            escaped.append(c > ' ' && c < 127 ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(escaped.toString()).openConnection();
        // Redirects are not followed, so the Location can be returned. Any answer other than 302
        // fails the test.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    protected void fillRegister(Activity register, String account, String pwd, String email) {
        type(register, "display_getuser_et", account);
        type(register, "pwd_reset_et", pwd);
        type(register, "pwd_reset_again_et", pwd);
        type(register, "rk_emial", email);
    }

    protected List<FloatView> floatViewList() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<FloatView> found = new ArrayList<FloatView>();
        // Floating views are added to the application's WindowManager rather than to an activity,
        // so they are found through the shadow's list of added views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                found.add((FloatView) v);
            }
        }
        return found;
    }

    protected int floatViews() {
        return floatViewList().size();
    }

    /** a tap on the floating user centre button */
    protected void tapFloatView() {
        // Fails with IndexOutOfBoundsException if no floating view is shown, so callers show the
        // centre first.
        FloatView fv = floatViewList().get(0);
        // Down and up at the same point (10, 10), 50 ms apart, with no move between them, as a
        // finger tap produces.
        fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fv.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** a member logs in and opens the change password screen from the user centre */
    protected ResetPasswordActivity openChangePassword(String account, String pwd) {
        member(account, pwd, account + "@mail.example");
        login(account, pwd);
        sdk.rkShowCenter(game, true);
        tapFloatView();
        click(open(UserCenterActivity.class), "account_info");
        click(open(UserInfoActivity.class), "tw_valtaren_reset_pwd");
        return open(ResetPasswordActivity.class);
    }

    protected void changePassword(Activity reset, String oldPwd, String newPwd, String again) {
        type(reset, "tw_old_pwd", oldPwd);
        type(reset, "tw_new_pwd", newPwd);
        type(reset, "tw_new_pwd_again", again);
        click(reset, "tw_sure");
    }

    /** a member account the server knows */
    protected PlatformServer.Account member(String account, String pwd, String email) {
        PlatformServer.Account a = new PlatformServer.Account();
        a.account = account;
        a.pwd = pwd;
        a.email = email;
        // nanoTime gives each member a different uid within a run. The type "2" is what the server
        // sets for accounts it registers.
        a.uid = String.valueOf(System.nanoTime());
        a.type = "2";
        // The server handles requests in synchronized methods on its own threads, so this lock on
        // the same object keeps the map from changing while a request reads it.
        synchronized (server) {
            server.accounts.put(account, a);
        }
        return a;
    }
}
