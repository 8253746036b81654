// Stand-in for the Facebook Android SDK 3.x requests dialog (not served by any registry here), written from the
// SDK's callers. show() completes at once: a new request id under "request" and the friends that the system
// property "facebook.request.to" names (comma-separated ids) under "to[0]", "to[1]", ...; with none, it is cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog {
    private static final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis());
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, com.facebook.FacebookException error);
    }

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        String to = System.getProperty("facebook.request.to");
        if (to == null || to.isEmpty()) {
            listener.onComplete(null, new FacebookOperationCanceledException("request cancelled"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("request", String.valueOf(requestIds.incrementAndGet()));
        String[] ids = to.split(",");
        for (int i = 0; i < ids.length; i++) {
            values.putString("to[" + i + "]", ids[i]);
        }
        listener.onComplete(values, null);
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public RequestsDialogBuilder setTitle(String title) {
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }
}
