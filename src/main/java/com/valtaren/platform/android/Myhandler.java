/*
 * Turns messages whose what field holds an RKErrorCode value into toasts shown on an activity. The
 * handler keeps only a weak reference to the activity, so a message that arrives after the
 * activity has been collected is dropped without any toast. Most codes look up a string by its
 * resource name through ResourceUtils. Registration failure instead shows the message's obj as
 * text, and the pay default case shows whatever Result.getResult() returns.
 */
package com.valtaren.platform.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valtaren.platform.android.pay.Result;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.lang.ref.WeakReference;

public class Myhandler extends Handler {
    /**
     * Held weakly so that a queued message does not keep a finished activity from being garbage
     * collected.
     */
    private final WeakReference<Activity> mActivity;

    public Myhandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = mActivity.get();
        // Null once the activity has been collected, and the message is then ignored.
        if (activity != null) {
            // A code with no case below produces no toast at all.
            switch (msg.what) {
                case RKErrorCode.ERROR_EXCEPT:
                    RkUtil.showToast(activity,
                            ResourceUtils.getString("reqserverror", activity));
                    break;
                case RKErrorCode.ERROR_LOGIN_FAIL:
                    RkUtil.showToast(activity, ResourceUtils.getString("usernameorpwdinvalid", activity));
                    break;
                case RKErrorCode.ERROR_LOGIN_OK:
                    RkUtil.showToast(activity, ResourceUtils.getString("loginsuccessed", activity));
                    break;
                case RKErrorCode.ERROR_REGIST_FAIL:
                    // The failure text travels in msg.obj, and String.valueOf turns a null obj
                    // into the text "null" rather than throwing.
                    RkUtil.showToast(activity, String.valueOf(msg.obj));
                    break;
                case RKErrorCode.ERROR_REGISTER_OK:
                    RkUtil.showToast(activity, ResourceUtils.getString("regandloginsuccessed", activity));
                    break;
                case RKErrorCode.ERROR_PAY_OK:
                    RkUtil.showToast(activity, ResourceUtils.getString("paychangesuccessed", activity));
                    break;
                case RKErrorCode.ERROR_PAY_DEFAULT:
                    // Shows the shared payment result text instead of a resource string.
                    RkUtil.showToast(activity, Result.getResult());
                    break;
                case RKErrorCode.ERROR_NOT_OPEN:
                    RkUtil.showToast(activity, ResourceUtils.getString("paymentopenlater", activity));
                    break;
                case RKErrorCode.ERROR_LOGOUT_OK:
                    RkUtil.showToast(activity, ResourceUtils.getString("logoutsuccessed", activity));
                    break;
                case RKErrorCode.ERROR_LOGOUT_FAIL:
                    RkUtil.showToast(activity, ResourceUtils.getString("logoutfailed", activity));
                    break;
                case RKErrorCode.ERROR_BIND_OK:
                    RkUtil.showToast(activity,
                            ResourceUtils.getString("tw_bindaccount_success", activity));
                    break;
                case RKErrorCode.ERROR_BIND_FAIL:
                    RkUtil.showToast(activity,
                            ResourceUtils.getString("tw_bindaccount_fail", activity));
                    break;
            }
        }
    }
}
