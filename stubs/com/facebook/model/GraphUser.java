// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}
