// Stand-in for AppsFlyer's static 1.x API (only 4.x+, with another API, is served here), written from the SDK's
// callers: it keeps what it is given and records each call in the log under the tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static String appUserId;

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "key " + key);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "tracking " + context.getPackageName());
    }

    public static void setUseHTTPFalback(boolean useHttp) {
        Log.i(TAG, "useHTTPFallback " + useHttp);
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "currency " + currencyCode);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event " + eventName + " " + eventValue);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }

    public static void setAppUserId(String id) {
        appUserId = id;
        Log.i(TAG, "userId " + id);
    }

    public static String getAppUserId() {
        return appUserId;
    }

    /** one id per install, kept in the app's SharedPreferences */
    public static String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        if (!sp.contains("uid")) {
            sp.edit().putString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID()).commit();
        }
        return sp.getString("uid", null);
    }

    public static void setDeviceTrackingDisabled(boolean disabled) {
        Log.i(TAG, "deviceTrackingDisabled " + disabled);
    }
}
