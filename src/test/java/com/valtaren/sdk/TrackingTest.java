package com.valtaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.exception.ExceptionApplacation;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.service.SendDataService;
import com.valtaren.utils.ValtarenUtils;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** AppsFlyer, Facebook app events and requests, statistics and crash reports. */
public class TrackingTest extends SdkTestBase {

    @Test
    public void appsFlyerGetsWhatTheGameSends() {
        // This init passes its own AppsFlyer key and a null pay listener. Its first two log lines,
        // the key and the tracking package, come before those of the calls below.
        sdk.rkInit(game, "1001", "afKey42", 1, msg -> calls.add(msg), null);
        sdk.rkAFsetAppUserId("player-9");
        sdk.rkAFSendTrackingWithEvent(game, "purchase", "150", "TWD");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_revenue", 150);
        sdk.rkAFtrackEvent(game, "af_purchase", values);
        sdk.rkAFsetDeviceTrackingDisabled(true);
        sdk.rkAFSetUseHTTPFalback(true);
        assertEquals("player-9", sdk.rkAFgetAppUserId());
        String uid = sdk.rkAFgetAppsFlyerUID(game);
        assertNotNull(uid);
        // Asking twice must give the same UID.
        assertEquals(uid, sdk.rkAFgetAppsFlyerUID(game));
        assertEquals(List.of("key afKey42", "tracking com.valtaren.sdk", "userId player-9", "currency TWD", "event purchase 150",
                "event af_purchase {af_revenue=150}", "deviceTrackingDisabled true", "useHTTPFallback true"), logs("AppsFlyer"));
    }

    @Test
    public void facebookAppEvents() {
        sdk.FbAppEvent(game, "level_up");
        sdk.FbBuyAppEvent(game, "TWD", "gems", "p01", 150f);
        sdk.rkOnResume(game);
        sdk.rkOnPause(game);
        List<String> events = logs("AppEventsLogger");
        assertEquals("event level_up", events.get(0));
        // The parameters are checked with contains, so their order in the logged text does not
        // matter.
        assertTrue(events.get(1), events.get(1).startsWith("event fb_mobile_add_to_cart value=150.0")
                && events.get(1).contains("fb_currency=TWD") && events.get(1).contains("fb_content_id=p01"));
        // Resume logs the activation and its event, and pause logs the deactivation, in that
        // order.
        assertEquals(List.of("activateApp com.valtaren.sdk", "event fb_mobile_activate_app", "deactivateApp com.valtaren.sdk"),
                events.subList(2, 5));
    }

    @Test
    public void facebookRequests() throws Exception {
        // These properties are cleared in startGame. Without "facebook.request.to" the request
        // counts as cancelled: a toast and no callback.
        System.setProperty("facebook.user.id", "fb1");
        System.setProperty("facebook.user.name", "Ann");
        sdk.sendMessage(game, "來玩吧", "邀請", msg -> calls.add(msg));
        assertEquals("請求取消", toast());
        assertTrue(calls.isEmpty());

        System.setProperty("facebook.request.to", "fb2,fb3");
        sdk.sendMessage(game, "來玩吧", "邀請", msg -> calls.add(msg));
        waitFor(() -> !calls.isEmpty());
        JSONObject sent = new JSONObject(calls.get(0));
        assertNotNull(sent.getString("request"));
        JSONArray to = new JSONArray(sent.getString("to"));
        assertEquals(2, to.length());
        assertTrue(to.toString().contains("fb2") && to.toString().contains("fb3"));
    }

    @Test
    public void statisticsReachTheLogServer() {
        MobclickAgent.onResume(game);
        Map<String, String> map = new HashMap<String, String>();
        map.put("mac", "02.00");
        MobclickAgent.onEvent(game, "QuickloginNum", map);
        MobclickAgent.onPause(game);
        MobclickAgent.onResume(game);
        Intent started = null;
        // Every started service intent is drained and only the last one is kept.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started = i;
        }
        assertEquals(SendDataService.class.getName(), started.getComponent().getClassName());
        int before = server.statLines.size();
        // two screens resume back to back: each line reaches the log server once
        Robolectric.buildService(SendDataService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // The upload is finished once no thread whose class is declared inside SendDataService is
        // alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getEnclosingClass() == SendDataService.class));
        List<String> lines = new ArrayList<String>(server.statLines.subList(before, server.statLines.size()));
        assertEquals(2, lines.size());
        // The event line carries the event and its map, with s=0. The session line carries an
        // empty a and a numeric s.
        assertTrue(lines.get(0), lines.get(0).matches("p=t:\\d{14},.*&a=QuickloginNum,mac:02.00&s=0"));
        assertTrue(lines.get(1), lines.get(1).matches("p=t:.*&a=&s=\\d+"));
        File logFile = new File(game.getFilesDir(), "com.valtaren.sdk/" + ValtarenUtils.LOGDATA);
        assertTrue(logFile.exists());
        // After the upload the log file is kept but emptied, and nothing is written to external
        // storage even though it is mounted.
        assertEquals(0, logFile.length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.valtaren.sdk").exists());
    }

    @Test
    public void loginScreenEndsItsSessionAtEachPause() throws Exception {
        init();
        sdk.rkLogin(game, callback("login"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login.pause().resume().pause().resume();
        File logFile = new File(game.getFilesDir(), "com.valtaren.sdk/" + ValtarenUtils.LOGDATA);
        // Two pauses must write exactly two session-end lines.
        assertEquals(2, Files.readAllLines(logFile.toPath()).stream().filter(l -> l.matches("p=t:.*&a=&s=\\d+")).count());
    }

    @Test
    public void crashReportGoesToTheLogServerThenOn() {
        List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            ((ExceptionApplacation) RuntimeEnvironment.getApplication()).onCreate();
            init();
            IllegalStateException crash = new IllegalStateException("boom at level 3");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            Map<String, String> report = server.crashReports.get(server.crashReports.size() - 1);
            assertTrue(report.get("exception"), report.get("exception").startsWith("java.lang.IllegalStateException: boom at level 3"));
            assertEquals("1001", report.get("gid"));
            assertEquals(List.of(crash), handedOn);
        } finally {
            // The default handler is JVM-wide, so it is restored even if an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
