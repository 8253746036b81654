package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.utils.AppConfig;

import org.junit.Test;

public class AccountJobsTest extends SdkTestBase {

    @Test
    public void initLoadsHelperConfig() {
        init();
        assertTrue(calls.contains("onInit success"));
        assertEquals(1, AppConfig.monthcard);
        assertEquals("valtaren_tw", AppConfig.channel);
        assertEquals(server.base + "/activity/page", AppConfig.hotActUrl);
    }

    @Test
    public void loginWithPassword() {
        member("player01", "abc123", "p1@mail.example");
        init();
        sdk.rkLogin(game, callback("login"));
        LoginActivity login = open(LoginActivity.class);
        type(login, "edt_usn", "player01");
        type(login, "e_pwd", "abc123");
        click(login, "rk_login");
        waitForCall("login.");
        assertTrue(calls.toString(), calls.get(1).startsWith("login.onFinished {\"rc\":0"));
    }
}
