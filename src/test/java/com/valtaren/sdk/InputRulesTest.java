package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.apis.FacebookBindingActivity;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.apis.RegisterActivity;
import com.valtaren.platform.android.apis.ResetPasswordActivity;
import com.valtaren.platform.android.apis.TWRKFindPasswordActivity;
import com.valtaren.platform.android.apis.TWRKGMActivity;
import com.valtaren.platform.android.apis.UserBindingActivity;
import com.valtaren.platform.android.apis.UserCenterActivity;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.UriHelper;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Input checks, the server's refusals, bad init arguments, no network. */
public class InputRulesTest extends SdkTestBase {

    @Test
    public void loginChecksItsFieldsBeforeAnyRequest() {
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        // Rows hold username, password and the name of the expected toast string. The rows show
        // that an empty field, a 3-letter name, an underscore in the name, and a 3-letter password
        // are each refused.
        String[][] cases = {
                {"", "abc123", "loginpwdusertip"},
                {"player01", "", "loginpwdtip"},
                {"abc", "abc123", "tw_register_rule_input_user"},
                {"player_01", "abc123", "tw_register_rule_input_user"},
                {"player01", "abc", "tw_register_rule_input_pwd"}};
        expectRefusals(login, "rk_login", new String[] {"edt_usn", "e_pwd"}, cases);
        // Only the init call is recorded, so no refused case sent a login request.
        assertTrue(calls.toString(), calls.size() == 1);
    }

    @Test
    public void wrongPasswordIsRefused() {
        member("player02", "abc123", "p2@mail.example");
        login("player02", "abc999");
        // A wrong password gives rc 1, and the server's message passes through to the game.
        assertEquals("login.onFinished {\"rc\":1,\"msg\":\"帳號或密碼錯誤\"}", calls.get(1));
        assertEquals(string("usernameorpwdinvalid"), toast());
        assertFalse(sdk.rkIsLogin());
    }

    @Test
    public void registerChecksItsFields() {
        member("taken001", "abc123", "t@mail.example");
        RegisterActivity register = openRegister();
        // Both disclaimer links open a dialog that button1 must close.
        for (String disclaimer : new String[] {"valtaren_zeren_tv", "valtaren_zeren_tv2"}) {
            click(register, disclaimer);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(FindViewByIdUtils.getId(register, "button1")).performClick();
            assertFalse(dialog.isShowing());
        }
        // Rows hold name, password, repeated password, email and the expected string. abc12 shows
        // that a short mixed name is refused, and abcdefgh that letters alone are. The password
        // rows mirror this. A Chinese character is refused separately.
        String[][] cases = {
                {"", "pass1234", "pass1234", "a@mail.example", "rk_user_name_no_null"},
                {"abc12", "pass1234", "pass1234", "a@mail.example", "tw_register_rule_input_user"},
                {"abcdefgh", "pass1234", "pass1234", "a@mail.example", "tw_register_rule_input_user"},
                {"player03", "", "pass1234", "a@mail.example", "rk_user_password_no_null"},
                {"player03", "密碼pass12", "密碼pass12", "a@mail.example", "rk_user_password_nohave_zh"},
                {"player03", "pa12", "pa12", "a@mail.example", "tw_register_rule_input_pwd"},
                {"player03", "password", "password", "a@mail.example", "tw_register_rule_input_pwd"},
                {"player03", "pass1234", "", "a@mail.example", "tw_register_pwdagain_null"},
                {"player03", "pass1234", "pass5678", "a@mail.example", "passworddifferent"},
                {"player03", "pass1234", "pass1234", "", "tw_register_rule_input_email_null"},
                {"player03", "pass1234", "pass1234", "a@mail", "tw_register_rule_input_email"}};
        expectRefusals(register, "valtaren_register_btn",
                new String[] {"display_getuser_et", "pwd_reset_et", "pwd_reset_again_et", "rk_emial"}, cases);
        fillRegister(register, "player03", "pass1234", "a@mail.example");
        // This click unticks the agreement. Registering is then refused with no request, which is
        // why calls still holds only the init call.
        click(register, "valtaren_protocol_iv");
        click(register, "valtaren_register_btn");
        assertEquals(string("rk_user_shequ_serve_protocol_xuanze"), toast());
        assertEquals(1, calls.size());

        // The second click ticks the agreement again.
        click(register, "valtaren_protocol_iv");
        fillRegister(register, "taken001", "pass1234", "a@mail.example");
        click(register, "valtaren_register_btn");
        waitForCall("login.");
        // A taken name shows the server's message, and rc 1 reaches the login callback.
        assertEquals("帳號已存在", toast());
        assertTrue(calls.get(1).contains("\"rc\":1"));
    }

    @Test
    public void findPasswordChecksItsFields() {
        init();
        sdk.rkLogin(game, callback("login"));
        click(open(LoginActivity.class), "rk_forget_pwd");
        TWRKFindPasswordActivity find = open(TWRKFindPasswordActivity.class);
        // The count is taken first, so mails sent by earlier steps do not affect the check.
        int mails = server.resetMails.size();
        String[][] cases = {
                {"", "a@mail.example", "rk_user_name_no_null"},
                {"abc", "a@mail.example", "tw_register_rule_input_user"},
                {"player 04", "a@mail.example", "tw_register_rule_input_user"},
                {"player04", "", "tw_register_rule_input_email_null"},
                {"player04", "mail.example", "tw_register_rule_input_email"}};
        expectRefusals(find, "rk_send", new String[] {"rk_username", "rk_email"}, cases);
        assertEquals(mails, server.resetMails.size());
    }

    @Test
    public void changePasswordChecksItsFields() {
        ResetPasswordActivity reset = openChangePassword("player05", "old123");
        String[][] cases = {
                {"", "new456", "new456", "tw_resetpwd_oldpwd_null"},
                {"old123", "", "new456", "tw_resetpwd_newpwd_null"},
                {"old123", "new456", "", "tw_resetpwd_newPwdAgain_null"},
                {"old", "new456", "new456", "tw_register_rule_input_pwd"},
                {"old123", "new", "new", "tw_register_rule_input_pwd"},
                {"old123", "new456", "new789", "passworddifferent"},
                {"old123", "old123", "old123", "tw_changepwd_rule_newandold_nosame"},
                {"old123", "新密碼new4", "新密碼new4", "rk_user_password_nohave_zh"}};
        expectRefusals(reset, "tw_sure", new String[] {"tw_old_pwd", "tw_new_pwd", "tw_new_pwd_again"}, cases);
        assertEquals("old123", server.account("player05").pwd);
    }

    @Test
    public void serverRefusesATamperedSign() throws Exception {
        init();
        // The request is signed with one email, and then the email is swapped. The server must
        // answer rc 3 and create no account.
        RequestParams params = UriHelper.getFastRegisterUrl("player06", "pass1234", "p6@mail.example", null);
        params.remove("email");
        params.add("email", "other@mail.example");
        // Posting directly skips the screen's own field checks.
        LoopjHttpClient.post(HttpConstants.registerUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                calls.add(response.toString());
            }
        });
        // Two entries: the init callback plus this reply.
        waitFor(() -> calls.size() == 2);
        assertEquals(3, new JSONObject(calls.get(1)).getInt("rc"));
        assertEquals(null, server.account("player06"));
    }

    @Test
    public void serverErrorsEndTheWaitOnTheLoginScreens() {
        System.setProperty("facebook.user.id", "fb500");
        System.setProperty("facebook.user.name", "Ann");
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        server.setFailing(true);
        type(login, "edt_usn", "player08");
        type(login, "e_pwd", "abc123");
        // With the server failing, each login button ends in onError -1 and its wait dialog
        // closes.
        for (String button : new String[] {"rk_login", "rk_fast_login", "rk_facebook_login"}) {
            calls.clear();
            click(login, button);
            waitForCall("login.onError -1");
            assertFalse(button, ShadowDialog.getLatestDialog().isShowing());
        }
        click(login, "rk_regist_btn");
        RegisterActivity register = open(RegisterActivity.class);
        fillRegister(register, "player08", "pass1234", "p8@mail.example");
        calls.clear();
        click(register, "valtaren_register_btn");
        waitForCall("login.onError -1");

        click(login, "rk_forget_pwd");
        TWRKFindPasswordActivity find = open(TWRKFindPasswordActivity.class);
        type(find, "rk_username", "player08");
        type(find, "rk_email", "p8@mail.example");
        click(find, "rk_send");
        waitFor(() -> string("tw_findpwd_email_error").equals(toast()));
    }

    @Test
    public void serverErrorsEndTheWaitOnTheBindAndGmScreens() {
        guestLogin();
        ShadowDialog.getLatestDialog().findViewById(FindViewByIdUtils.getId(game, "ok_btn")).performClick();
        UserBindingActivity binding = open(UserBindingActivity.class);
        server.setFailing(true);
        click(binding, "tw_valtaren_bind_rekoouser");
        RegisterActivity register = open(RegisterActivity.class);
        fillRegister(register, "bound500", "pass5678", "b@mail.example");
        click(register, "valtaren_register_btn");
        waitFor(() -> string("tw_bindaccount_fail").equals(toast()));

        ShadowToast.reset();
        System.setProperty("facebook.user.id", "fb501");
        System.setProperty("facebook.user.name", "Bo");
        click(binding, "tw_valtaren_bind_fb");
        click(open(FacebookBindingActivity.class), "rk_facebook_login");
        waitFor(() -> string("tw_bindaccount_fail").equals(toast()));

        sdk.rkShowCenter(game, true);
        tapFloatView();
        click(open(UserCenterActivity.class), "kefu_info");
        click(open(TWRKGMActivity.class), "rk_gm_question");
        // The GM question screen shows its own network-failure text when the server fails.
        waitFor(() -> "網絡故障，請稍後再試".equals(toast()));
    }

    @Test
    public void initRefusesBadArguments() {
        // Neither bad call may reach the init callback, so calls stays empty.
        sdk.rkInit(game, "", "", 1, msg -> calls.add(msg), null);
        assertEquals(string("initparamerror"), toast());
        ShadowToast.reset();
        sdk.rkInit(game, "1001", "", 3, msg -> calls.add(msg), null);
        assertEquals(string("initparamerror"), toast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void noNetworkNoRequest() {
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        // A null active network means offline. No request should be sent.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, "edt_usn", "player07");
        type(login, "e_pwd", "abc123");
        click(login, "rk_login");
        // The login screen's toast uses a custom view, so its text is read from the view's msg
        // field. Register uses a plain toast.
        TextView msg = ShadowToast.getLatestToast().getView().findViewById(FindViewByIdUtils.getId(game, "msg"));
        assertEquals(string("reqserverror"), msg.getText().toString());

        click(login, "rk_regist_btn");
        RegisterActivity register = open(RegisterActivity.class);
        fillRegister(register, "player07", "pass1234", "p7@mail.example");
        click(register, "valtaren_register_btn");
        assertEquals(string("net_work_no_connected"), toast());
        // Only the init call is recorded, so neither screen sent a request.
        assertEquals(1, calls.size());
    }

    /** types each case into the fields, presses the button, and expects the message the case names last */
    private void expectRefusals(Activity screen, String button, String[] fields, String[][] cases) {
        // Each row needs fields.length + 1 entries: one per field and then the expected string
        // name.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], c[i]);
            }
            click(screen, button);
            // The string name is used as the assertion message, so a failure names its case.
            assertEquals(c[fields.length], string(c[fields.length]), toast());
        }
    }

    private RegisterActivity openRegister() {
        init();
        sdk.rkLogin(game, callback("login"));
        click(open(LoginActivity.class), "rk_regist_btn");
        return open(RegisterActivity.class);
    }
}
