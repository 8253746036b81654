// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
