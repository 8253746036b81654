package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.valtaren.platform.android.apis.PayActivity;
import com.valtaren.platform.android.apis.TWRKFBWebViewActivity;
import com.valtaren.platform.android.apis.TWRKGMActivity;
import com.valtaren.platform.android.apis.TWRKPayGoogleActivity;
import com.valtaren.platform.android.apis.UserCenterActivity;
import com.valtaren.platform.android.apis.WebViewActivity;
import com.valtaren.platform.android.data.CurrentUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The floating user centre and its pages. */
public class UserCenterTest extends SdkTestBase {

    @Test
    public void floatViewOpensTheUserCentre() {
        member("center01", "abc123", "c@mail.example");
        login("center01", "abc123");
        // The floating button is removed on pause and returns on resume.
        sdk.rkOnPause(game);
        assertEquals(0, floatViews());
        sdk.rkOnResume(game);
        assertEquals(1, floatViews());
        tapFloatView();
        // The tap removes the button before the user centre opens.
        assertEquals(0, floatViews());
        open(UserCenterActivity.class);
    }

    @Test
    public void userCentrePages() throws Exception {
        member("center02", "abc123", "c@mail.example");
        login("center02", "abc123");
        sdk.rkSetServerId("s3", "三服");
        sdk.rkShowCenter(game, true);
        tapFloatView();
        UserCenterActivity center = open(UserCenterActivity.class);

        click(center, "kefu_info");
        click(open(TWRKGMActivity.class), "rk_gm_question");
        // peek does not consume the intent. The mail screen starts only after the server's
        // get_service answer, which supplies the address.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + server.gmEmail, mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text must carry the server id set above, the uid and the device model set in
        // startGame.
        assertTrue(text, text.contains("瓦爾塔倫") && text.contains("s3") && text.contains(CurrentUserData.currentUserData.getUid())
                && text.contains(Build.MODEL));

        click(center, "act_info");
        WebView events = view(open(WebViewActivity.class), "tw_valtaren_paywv");
        assertEquals(server.base + "/activity/page", shadowOf(events).getLastLoadedUrl());

        click(center, "fb_info");
        WebView fans = view(open(TWRKFBWebViewActivity.class), "tw_facebook_web");
        assertEquals("https://www.facebook.com/valtaren.tw", shadowOf(fans).getLastLoadedUrl());

        click(center, "pay_info");
        click(open(TWRKPayGoogleActivity.class), "tw_pay_google_fs");
        PayActivity pay = open(PayActivity.class);
        // The default is true, so a missing extra fails the check too.
        assertTrue(!pay.getIntent().getBooleanExtra("is_month_card", true));
    }
}
