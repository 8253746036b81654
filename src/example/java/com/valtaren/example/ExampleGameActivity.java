/*
 * Plays the game's side of the SDK: onCreate initialises it with an init/logout listener and a pay
 * listener, and login starts only from the init listener's onInit. A finished login is followed by
 * setting server "1" and opening the user centre, but only when the SDK reports itself logged in.
 * The resume, pause and destroy hooks forward to the same SDK object after their superclass call.
 */
package com.valtaren.example;

import android.app.Activity;
import android.os.Bundle;

import com.valtaren.data.UserLogoutListener;
import com.valtaren.data.UserPayListener;
import com.valtaren.platform.android.IDispatcherCallback;
import com.valtaren.platform.android.RKPlatformManager;

/**
 * The game's part, and no more: initialise the SDK, log in, then set the server and show the user centre.
 */
public class ExampleGameActivity extends Activity {
    private final RKPlatformManager sdk = RKPlatformManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is started inside onInit, so it runs only after the SDK has answered init; the pay
        // listener just prints each outcome.
        sdk.rkInit(this, "1001", "", 2, new UserLogoutListener() {
            public void onInit(String msg) {
                System.out.println("game: SDK init answered " + msg);
                sdk.rkLogin(ExampleGameActivity.this, new IDispatcherCallback() {
                    public void onFinished(String result) {
                        System.out.println("game: login finished " + result);
                        // onFinished alone is not taken as success; the SDK's own login state
                        // decides whether the server is set and the centre shown.
                        if (sdk.rkIsLogin()) {
                            sdk.rkSetServerId("1", "一服");
                            sdk.rkShowCenter(ExampleGameActivity.this, true);
                        }
                    }

                    public void onError(String error) {
                        System.out.println("game: login error " + error);
                    }

                    public void onCancel() {
                        System.out.println("game: login cancelled");
                    }
                });
            }
        }, new UserPayListener() {
            public void onFinished(String msg) {
                System.out.println("game: paid " + msg);
            }

            public void onError(String msg) {
                System.out.println("game: pay error " + msg);
            }

            public void onCancel() {
                System.out.println("game: pay cancelled");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.rkOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.rkOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.rkOnDestory(this);
    }
}
