// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
