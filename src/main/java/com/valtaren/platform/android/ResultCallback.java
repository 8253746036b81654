/*
 * Callback that reports success with a message string, or failure with no detail.
 */
package com.valtaren.platform.android;

public interface ResultCallback {
    public void onSuccess(String msg);
    public void onFail();
}
