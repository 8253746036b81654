/*
 * Callback that reports a finished result string, an error string, or a cancellation.
 */
package com.valtaren.platform.android;

public interface IDispatcherCallback {

    public void onFinished(String result);

    public void onError(String error);

    public void onCancel();
}
