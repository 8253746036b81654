// Stand-in for the Facebook Android SDK 3.x (not served by any registry here), written from the SDK's callers.
// A click opens the active Session (see Session for the user it signs in as), then hands the user on.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
    private UserInfoChangedCallback userInfoChangedCallback;

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.openActiveSession((Activity) getContext(), true, null);
                if (userInfoChangedCallback != null) {
                    final String id = System.getProperty("facebook.user.id");
                    final String name = System.getProperty("facebook.user.name");
                    userInfoChangedCallback.onUserInfoFetched(!session.isOpened() ? null : new GraphUser() {
                        public String getId() {
                            return id;
                        }

                        public String getName() {
                            return name;
                        }
                    });
                }
            }
        });
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        this.userInfoChangedCallback = callback;
    }
}
