package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.valtaren.data.ISTouristCallback;
import com.valtaren.platform.android.apis.FacebookBindingActivity;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.apis.RegisterActivity;
import com.valtaren.platform.android.apis.ResetPasswordActivity;
import com.valtaren.platform.android.apis.TWRKFindPasswordActivity;
import com.valtaren.platform.android.apis.UserBindingActivity;
import com.valtaren.platform.android.apis.UserInfoActivity;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.stubs.PlatformServer;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Initialising, the account screens and the login state. */
public class AccountTest extends SdkTestBase {

    /**
     * The stub server supplies the helper flags and the activity URL. Channel and app name come
     * from the manifest.
     */
    @Test
    public void initLoadsHelperConfigAndManifestValues() {
        init();
        assertTrue(calls.contains("onInit success"));
        assertEquals(1, AppConfig.monthcard);
        assertEquals(1, AppConfig.ishelpershow);
        assertEquals(1, AppConfig.ishelpershowact);
        assertEquals(server.base + "/activity/page", AppConfig.hotActUrl);
        assertEquals("valtaren_tw", AppConfig.channel);
        assertEquals("瓦爾塔倫", AppConfig.AppName);
    }

    @Test
    public void loginWithPasswordSavesTheAccount() throws Exception {
        PlatformServer.Account a = member("player01", "abc123", "p1@mail.example");
        login("player01", "abc123");
        // The game receives the server's login reply unchanged. userType "2" is a password member.
        assertTrue(calls.toString(), calls.contains("login.onFinished " + "{\"rc\":0,\"msg\":\"ok\",\"content\":{\"rkuid\":\""
                + a.uid + "\",\"userType\":\"2\",\"token\":\"" + a.token + "\",\"email\":\"p1@mail.example\"}}"));
        SPDataCenter saved = new SPDataCenter(game);
        assertEquals("player01", saved.get("account"));
        // The password is stored encrypted, but decryptPassword can still recover it.
        assertNotEquals("abc123", saved.get("password"));
        assertEquals("abc123", SPDataCenter.decryptPassword(saved.get("password")));
        assertEquals(a.uid, CurrentUserData.currentUserData.getUid());
        assertEquals(a.token, CurrentUserData.currentUserData.getToken());
        assertEquals(string("loginsuccessed"), toast());
        assertTrue(sdk.rkIsLogin());
        // The plain password must never reach any log line.
        assertFalse(logged("abc123"));
    }

    @Test
    public void quickLoginMakesAGuestWhoLogsInAgain() {
        guestLogin();
        SPDataCenter saved = new SPDataCenter(game);
        PlatformServer.Account guest = server.account(saved.get("account"));
        // Type "1" marks a guest. The guest's generated password is saved the same way as a
        // member's.
        assertEquals("1", saved.get("type"));
        assertEquals(guest.pwd, SPDataCenter.decryptPassword(saved.get("password")));
        assertEquals("1", CurrentUserData.currentUserData.getType());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(string("tw_bind_title_dialog_msg"), ((android.widget.TextView) reminder.findViewById(
                FindViewByIdUtils.getId(game, "msg"))).getText().toString());

        calls.clear();
        sdk.rkLogin(game, callback("login"));
        LoginActivity again = open(LoginActivity.class);
        click(again, "rk_fast_login");
        waitForCall("login.");
        assertTrue(calls.get(0), calls.get(0).contains("\"rc\":0") && calls.get(0).contains(guest.uid));
        // Logging in again reuses the saved guest. Exactly one guest account with that uid must
        // exist, not a second one.
        assertEquals(1, server.accounts.values().stream().filter(x -> "1".equals(x.type) && x.uid.equals(guest.uid)).count());
        // the bind reminder shows once a day
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(again.isFinishing());

        // the next day it shows again, over the login screen, which stays until it is answered
        new SPDataCenter(game).add(Collections.singletonMap("datestr", "2000-01-01"));
        calls.clear();
        sdk.rkLogin(game, callback("login"));
        LoginActivity nextDay = open(LoginActivity.class);
        click(nextDay, "rk_fast_login");
        waitForCall("login.");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(nextDay.isFinishing());
    }

    @Test
    public void facebookLoginFindsOrMakesTheAccount() {
        facebookLogin("fb100200", "Mei Lin");
        PlatformServer.Account fb = server.account("fb100200");
        // Type "3" marks a Facebook account.
        assertEquals("3", fb.type);
        // Index 1 skips the init callback, which is recorded first.
        assertTrue(calls.get(1), calls.get(1).contains("\"rkuid\":\"" + fb.uid + "\"") && calls.get(1).contains("\"userType\":\"3\""));
        assertTrue(sdk.IsFacebookLogin());
        assertEquals("3", CurrentUserData.currentUserData.getType());
        assertTrue(LoginActivity.fbSession.isOpened());
    }

    @Test
    public void registerLogsTheNewMemberIn() {
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        click(login, "rk_regist_btn");
        RegisterActivity register = open(RegisterActivity.class);
        fillRegister(register, "newbie88", "pass1234", "New@Mail.example");
        click(register, "valtaren_register_btn");
        waitForCall("login.");
        PlatformServer.Account a = server.account("newbie88");
        assertEquals("pass1234", a.pwd);
        assertEquals("2", a.type);
        assertTrue(calls.get(1).contains("\"rc\":0"));
        assertEquals(a.uid, CurrentUserData.currentUserData.getUid());
        assertTrue(login.isFinishing());
        assertEquals(string("regandloginsuccessed"), toast());
    }

    @Test
    public void bindGuestToMember() {
        guestLogin();
        String uid = CurrentUserData.currentUserData.getUid();
        String guestPwd = server.account(CurrentUserData.currentUserData.getAccount()).pwd;
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(FindViewByIdUtils.getId(game, "ok_btn")).performClick();
        UserBindingActivity binding = open(UserBindingActivity.class);
        click(binding, "tw_valtaren_bind_rekoouser");
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals(string("tw_bind_title"), ((android.widget.TextView) view(register, "tw_title")).getText().toString());
        fillRegister(register, "bound123", "pass5678", "bound@mail.example");
        click(register, "valtaren_register_btn");
        waitFor(() -> string("tw_bindaccount_success").equals(toast()));
        PlatformServer.Account a = server.account("bound123");
        // Binding keeps the guest's uid. Only the type and credentials change.
        assertEquals(uid, a.uid);
        assertEquals("2", a.type);
        assertEquals("pass5678", a.pwd);
        assertEquals("2", new SPDataCenter(game).get("type"));
        // The guest password must not show up in the log after binding either.
        assertFalse(logged(guestPwd));
    }

    @Test
    public void bindGuestToFacebook() {
        guestLogin();
        String uid = CurrentUserData.currentUserData.getUid();
        String guestPwd = server.account(CurrentUserData.currentUserData.getAccount()).pwd;
        ShadowDialog.getLatestDialog().findViewById(FindViewByIdUtils.getId(game, "ok_btn")).performClick();
        click(open(UserBindingActivity.class), "tw_valtaren_bind_fb");
        FacebookBindingActivity fbBinding = open(FacebookBindingActivity.class);
        // The stub Facebook login takes its user from these properties, so they must be set before
        // the button is clicked.
        System.setProperty("facebook.user.id", "fb777");
        System.setProperty("facebook.user.name", "Bo Chen");
        click(fbBinding, "rk_facebook_login");
        waitFor(() -> "3".equals(CurrentUserData.currentUserData.getType()));
        assertEquals(uid, server.account("fb777").uid);
        assertEquals("3", server.account("fb777").type);
        assertEquals(uid, CurrentUserData.currentUserData.getUid());
        // After a Facebook bind no password account is kept, so the saved account is empty.
        assertEquals("", new SPDataCenter(game).get("account"));
        assertEquals(string("tw_bindaccount_success"), toast());
        assertFalse(logged(guestPwd));
    }

    @Test
    public void findLostPassword() {
        member("forget01", "abc123", "forget@mail.example");
        init();
        sdk.rkLogin(game, callback("login"));
        click(open(LoginActivity.class), "rk_forget_pwd");
        TWRKFindPasswordActivity find = open(TWRKFindPasswordActivity.class);
        type(find, "rk_username", "forget01");
        // The email is typed with different case than at sign-up. It still matches, and the mail
        // goes to the lower-case address.
        type(find, "rk_email", "Forget@Mail.example");
        click(find, "rk_send");
        waitFor(() -> string("tw_findpwd_send_ok").equals(toast()));
        assertTrue(server.resetMails.contains("forget@mail.example"));

        type(find, "rk_email", "other@mail.example");
        click(find, "rk_send");
        // A mismatched email shows the server's own message as the toast.
        waitFor(() -> "帳號與電子郵件不符".equals(toast()));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        changePassword(openChangePassword("change01", "old123"), "old123", "new456", "new456");
        waitFor(() -> string("tw_modify_pwd_ok").equals(toast()));
        assertEquals("new456", server.account("change01").pwd);

        calls.clear();
        login("change01", "new456");
        // Index 1 skips the init call that login records first.
        assertTrue(calls.get(1), calls.get(1).startsWith("login.onFinished {\"rc\":0"));
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() {
        changePassword(openChangePassword("change02", "old123"), "bad999", "new456", "new456");
        waitFor(() -> string("tw_modify_pwd_fail").equals(toast()));
        assertEquals("old123", server.account("change02").pwd);
    }

    @Test
    public void changePasswordServerErrorEndsTheWait() {
        ResetPasswordActivity reset = openChangePassword("change03", "old123");
        // From here the stub server answers every request with an error. The wait dialog must
        // still close and the screen must finish.
        server.setFailing(true);
        changePassword(reset, "old123", "new456", "new456");
        waitFor(() -> string("tw_modify_pwd_fail").equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void changePasswordWithNoCurrentUser() {
        // the account screen restored after the game's process was ended: no player is signed in
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(string("tw_account_status_hint"), ((android.widget.TextView) view(info, "tw_valtaren_uid")).getText().toString());
        click(info, "tw_valtaren_reset_pwd");
        changePassword(open(ResetPasswordActivity.class), "old123", "new456", "new456");
        // With no current user the change is refused at once, with no wait, so the toast is read
        // directly.
        assertEquals(string("tw_modify_pwd_fail"), toast());
    }

    /** a log line holds the text */
    private static boolean logged(String text) {
        // Searches every message captured by Robolectric's ShadowLog during the test.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** the player signs in to Facebook from the login screen */
    private void facebookLogin(String id, String name) {
        System.setProperty("facebook.user.id", id);
        System.setProperty("facebook.user.name", name);
        init();
        sdk.rkLogin(game, callback("login"));
        click(open(LoginActivity.class), "rk_facebook_login");
        waitForCall("login.");
    }

    @Test
    public void touristCheck() {
        ISTouristCallback tourist = flag -> calls.add("tourist " + flag);
        sdk.rkIsTourist(game, tourist);
        assertEquals("tourist 0", calls.get(0));
        // A member or no user gets flag 0 and no screen is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        // Saving type "1" makes the stored user a guest. The next check reports 1 and opens the
        // binding screen.
        SPDataCenter.saveUserInfo(game, "g123456789", "pw1234x5", "10001", "1");
        sdk.rkIsTourist(game, tourist);
        assertEquals("tourist 1", calls.get(1));
        open(UserBindingActivity.class);
    }

    @Test
    public void serverStateAndLogout() throws Exception {
        facebookLogin("fb300", "Ann");
        sdk.rkSetServerId("s9", "九服");
        assertEquals("s9", AppConfig.serverId);
        assertEquals("九服", AppConfig.serverName);
        assertTrue(sdk.rkIsLogin());
        assertTrue(sdk.IsFacebookLogin());
        sdk.rkShowCenter(game, true);
        // rkShowCenter adds one floating view, and logout removes it.
        assertEquals(1, floatViews());

        sdk.rkLogout(game);
        assertFalse(sdk.rkIsLogin());
        assertNull(CurrentUserData.currentUserData);
        assertEquals(0, floatViews());
        assertFalse(LoginActivity.fbSession.isOpened());
        // The Facebook flag is still set after logout and is cleared only by rkOnDestory.
        sdk.rkOnDestory(game);
        assertFalse(sdk.IsFacebookLogin());
    }
}
