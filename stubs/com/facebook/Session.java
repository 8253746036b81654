// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
// Signing in is a sign-in service: the session signs in as the Facebook user that the system properties
// "facebook.user.id" and "facebook.user.name" name on this machine; with none set, it fails as a cancelled login.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static Session activeSession;
    // callbacks of the live UiLifecycleHelpers
    static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        Exception exception = null;
        if (System.getProperty("facebook.user.id") != null && System.getProperty("facebook.user.name") != null) {
            session.state = SessionState.OPENED;
            session.accessToken = UUID.randomUUID().toString().replace("-", "");
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new FacebookOperationCanceledException("login cancelled");
        }
        List<StatusCallback> callbacks = new ArrayList<StatusCallback>(helperCallbacks);
        if (callback != null) {
            callbacks.add(0, callback);
        }
        for (StatusCallback c : callbacks) {
            c.call(session, session.state, exception);
        }
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
