package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.valtaren.platform.android.apis.PayActivity;
import com.valtaren.platform.android.apis.TWRKPayBigClassifySonActivity;
import com.valtaren.platform.android.apis.TWRKPayClassifyItemActivity;
import com.valtaren.platform.android.apis.TWRKPayClassifySonActivity;
import com.valtaren.platform.android.apis.TWRKPayShopItemActivity;
import com.valtaren.platform.android.apis.UserBindingActivity;
import com.valtaren.platform.android.apis.WebViewActivity;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.pay.RkPayInfo;
import com.valtaren.platform.android.utils.HttpConstants;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Paying, from rkPay to the order page's result. */
public class PayTest extends SdkTestBase {

    @Test
    public void buyAProductOnTheOrderPage() throws Exception {
        // Paytype 2 with type 0 goes through the product list. Its first row gives amount 150 and
        // id p01_150.
        WebViewActivity page = orderPage(2, 0, 1);
        // This must be set before finishOrder so the result URL reports the order as paid.
        server.setOrdersPaid(true);
        String result = finishOrder(page);
        Map<String, String> order = server.orders.get(server.orders.size() - 1);
        // onFinished carries the order id the server created.
        assertEquals("pay.onFinished " + order.get("oid"), calls.get(calls.size() - 1));
        assertTrue(result.contains("rc=0"));
        assertEquals("150", order.get("amount"));
        assertEquals("p01_150", order.get("productId"));
        assertEquals("s1", order.get("serverId"));
        assertEquals(CurrentUserData.currentUserData.getUid(), order.get("rkuid"));
        assertEquals("0", order.get("ismonthcard"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidOrderEndsInError() throws Exception {
        WebViewActivity page = orderPage(2, 0, 0);
        finishOrder(page);
        // The server's unpaid message reaches both onError and the toast.
        assertEquals("pay.onError fail:尚未付款", calls.get(calls.size() - 1));
        assertEquals("尚未付款", toast());
    }

    @Test
    public void backOnTheOrderPageCancels() throws Exception {
        WebViewActivity page = orderPage(2, 0, 0);
        click(page, "valtaren_comback_iv");
        assertEquals("pay.onCancel", calls.get(calls.size() - 1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyLeavesTheOrderPage() throws Exception {
        WebViewActivity page = orderPage(2, 0, 0);
        // A full back press is sent: key down, then key up.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pointCardGoesStraightToTheOrderPage() throws Exception {
        // Type 1 skips the product list and opens the order page straight from the sub-type.
        WebViewActivity page = orderPage(2, 1, 0);
        server.setOrdersPaid(true);
        finishOrder(page);
        Map<String, String> order = server.orders.get(server.orders.size() - 1);
        assertEquals("1", order.get("ptype1"));
        assertEquals("pay.onFinished " + order.get("oid"), calls.get(calls.size() - 1));
    }

    @Test
    public void monthCardOrder() throws Exception {
        // Paytype 1 also skips the product list. The page is titled month card and the amount is
        // 300.
        WebViewActivity page = orderPage(1, 2, 0);
        assertEquals(string("tw_pay_yk"), ((android.widget.TextView) view(page, "title")).getText().toString());
        server.setOrdersPaid(true);
        finishOrder(page);
        Map<String, String> order = server.orders.get(server.orders.size() - 1);
        assertEquals("1", order.get("ismonthcard"));
        assertEquals("300", order.get("amount"));
    }

    @Test
    public void payScreenLeftWithTheBackKeyStartsAfreshAtTheFirstType() {
        member("buyer9", "abc123", "b@mail.example");
        login("buyer9", "abc123");
        sdk.rkPay(game, payInfo(2), callback("pay"));
        PayActivity pay = open(PayActivity.class);
        waitForDialogToClose();
        click(pay, "tw_pay_gash");
        // Picks type 2 and then leaves. The next rkPay must start at type 0, not at the type last
        // picked.
        pick(pay, open(TWRKPayBigClassifySonActivity.class), 2);
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());

        sdk.rkPay(game, payInfo(2), callback("pay"));
        PayActivity again = open(PayActivity.class);
        waitForDialogToClose();
        click(again, "tw_valtaren_pay_bigclassify_pass");
        assertEquals(0, open(TWRKPayClassifyItemActivity.class).getIntent().getIntExtra("ptype1", -1));
    }

    /** the pay types' server takes the request and never answers */
    @Test
    public void payTypesThatNeverArrive() throws Exception {
        member("buyer8", "abc123", "b@mail.example");
        login("buyer8", "abc123");
        String listUrl = HttpConstants.twPayBigUrl;
        // Port 0 picks a free port. Connections are queued but never answered, so the pay type
        // request hangs.
        try (ServerSocket stalled = new ServerSocket(0)) {
            HttpConstants.twPayBigUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/pay/list";
            ActivityController<PayActivity> closed = payScreen();
            click(closed.get(), "tw_valtaren_pay_bigclassify_pass");
            // No next screen starts while the pay types are still pending.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            Dialog loading = ShadowDialog.getLatestDialog();
            // Destroying the screen must dismiss its loading dialog.
            closed.pause().stop().destroy();
            assertFalse(loading.isShowing());

            // A fresh screen, after its wait ends, still does not move on without pay types.
            PayActivity pay = payScreen().get();
            waitForDialogToClose();
            click(pay, "tw_valtaren_pay_bigclassify_pass");
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            // The static URL is restored so later tests reach the stub server again.
            HttpConstants.twPayBigUrl = listUrl;
        }
    }

    private ActivityController<PayActivity> payScreen() {
        sdk.rkPay(game, payInfo(2), callback("pay"));
        // Taking the intent here lets the controller drive the screen's lifecycle by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    @Test
    public void payNeedsALogin() {
        init();
        sdk.rkPay(game, payInfo(2), callback("pay"));
        assertEquals(string("plslogin"), toast());
        // Error 1 with a toast means no user is logged in.
        assertEquals("pay.onError 1", calls.get(calls.size() - 1));
    }

    @Test
    public void guestIsSentToBinding() {
        guestLogin();
        sdk.rkPay(game, payInfo(2), callback("pay"));
        open(UserBindingActivity.class);
    }

    /** a member pays: type, sub-type, then (for other than point cards and month cards) a product */
    private WebViewActivity orderPage(int paytype, int type, int subType) {
        // The account name joins the three numbers, for example buyer201, so each call makes its
        // own member.
        member("buyer" + paytype + type + subType, "abc123", "b@mail.example");
        login("buyer" + paytype + type + subType, "abc123");
        sdk.rkSetServerId("s1", "一服");
        sdk.rkPay(game, payInfo(paytype), callback("pay"));
        PayActivity pay = open(PayActivity.class);
        waitForDialogToClose();
        click(pay, "tw_pay_gash");
        pick(pay, open(TWRKPayBigClassifySonActivity.class), type);
        click(pay, "tw_valtaren_pay_bigclassify_pass");
        TWRKPayClassifyItemActivity item = open(TWRKPayClassifyItemActivity.class);
        waitForDialogToClose();
        click(item, "tw_pay_classifyitem_type");
        pick(item, open(TWRKPayClassifySonActivity.class), subType);
        click(item, "tw_pay_classify_item_pass");
        // Only paytype 2 with a type other than 1 passes through the product list.
        if (paytype == 2 && type != 1) {
            TWRKPayShopItemActivity shop = open(TWRKPayShopItemActivity.class);
            waitForDialogToClose();
            // The main looper is idled so the product list is filled before row 0 is clicked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.widget.ListView products = view(shop, "pay_classify_list_lv");
            products.performItemClick(null, 0, 0);
        }
        return open(WebViewActivity.class);
    }

    /** the order page loads, and the server's result URL comes back to the page */
    private String finishOrder(WebViewActivity page) throws Exception {
        WebView web = view(page, "tw_valtaren_paywv");
        // The order page's URL is fetched from the stub. The result URL is handed back to the
        // page's client as if the page had navigated to it.
        String result = browse(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
        return result;
    }

    private void waitForDialogToClose() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static RkPayInfo payInfo(int paytype) {
        RkPayInfo info = new RkPayInfo();
        info.setProject("s1");
        info.setPaytype(paytype);
        return info;
    }

}
