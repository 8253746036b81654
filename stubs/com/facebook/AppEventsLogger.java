// Stand-in for the Facebook Android SDK 3.x app events (not served by any registry here), written from the
// SDK's callers: it records what it is given in the log under the tag "AppEventsLogger".
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getPackageName());
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            sb.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, "event " + eventName + " value=" + valueToSum + sb);
    }
}
