/*
 * Singleton entry point that the game calls. rkInit checks its arguments, starts analytics, asks
 * for helper settings and records device and game data in AppConfig. rkLogin needs rkInit first,
 * while payment and the floating center depend on UriHelper.isLogin. Screens open as activities,
 * and callbacks reach them by id through ActivityCallbackManager. Background results arrive
 * through the handler: code 100 carries the helper-settings response from a worker thread, and
 * code 10000 passes the Facebook request JSON to the SendMessageCallback from the last sendMessage
 * call.
 */
package com.valtaren.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.valtaren.data.ISTouristCallback;
import com.valtaren.data.SendMessageCallback;
import com.valtaren.data.UserLogoutListener;
import com.valtaren.data.UserPayListener;
import com.valtaren.exception.ExceptionApplacation;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.apis.PayActivity;
import com.valtaren.platform.android.apis.UserBindingActivity;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.pay.RkPayInfo;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.UriHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RKPlatformManager {
    private static final String TAG = RKPlatformManager.class.getSimpleName();
    private String imei;
    private String mac;
    /**
     * Set only by a successful rkInit. rkLogin refuses to open the login screen until it is true.
     */
    private boolean isInit;
    /**
     * Form fields for the helper-settings request, assigned before the worker thread starts, which
     * then reads them.
     */
    private List<NameValuePair> params;
    private int monthcard;
    private int ishelpershow;
    private int ishelpershowact;
    /**
     * Raw response of the helper-settings request, written by the worker thread.
     */
    private String result;
    private SendMessageCallback sendCallback;
    /**
     * Built by the request dialog's completion listener and read when the handler processes code
     * 10000. Every sendMessage call shares this one field.
     */
    JSONObject json;

    /**
     * 采用静态内部类单例模式
     */
    private static class RkManagerHolder {
        /**
         * Created once, when the holder class is first loaded on the first getInstance call. The
         * JVM makes that loading thread-safe.
         */
        private static RKPlatformManager instance = new RKPlatformManager();
    }

    public static RKPlatformManager getInstance() {
        return RkManagerHolder.instance;
    }

    /**
     * 初始化本地参数
     *
     * @param act
     * @param gameid
     * @param isLandscape
     */
    public void rkInit(Activity act, String gameid, String AFDevKey,
                       int isLandscape, UserLogoutListener logListener,
                       UserPayListener userPayListener) {
        // Rejects a null or empty gameid, a null AFDevKey, and any isLandscape other than 1 or 2.
        // An empty AFDevKey passes and only skips AppsFlyer. On rejection only a toast is shown,
        // and logListener is not called.
        if (gameid == null || "".equals(gameid) || AFDevKey == null
                || !(isLandscape == 1 || isLandscape == 2)) {
            RkUtil.showToast(act,
                    ResourceUtils.getString("initparamerror", act));
        } else {
            if (!"".equals(AFDevKey)) {
            /* AppFlyer接口 */
                AppsFlyerLib.setAppsFlyerKey(AFDevKey);
                AppsFlyerLib.sendTracking(act);
            }
            // Starts the helper-settings request on a background thread. Its result arrives later
            // through the handler, so the AppConfig helper flags may still hold earlier values
            // when onInit fires.
            ishelpershow(gameid); // 是否显示台湾小助手
            UriHelper.init(act, gameid);
            TelephonyManager tm = (TelephonyManager) act
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId(); // 取出IMEI
            WifiManager wifi = (WifiManager) act
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            AppConfig.isLandscape = isLandscape;
            AppConfig.channel = RkUtil.getStrMetaData(act, "VALTAREN_CHANNEL");
            AppConfig.AppName = RkUtil.getStrMetaData(act, "AppName");
            AppConfig.gameid = gameid;
            AppConfig.imei = imei;
            AppConfig.mac = mac;
            isInit = true;
            Constants.userPayListener = userPayListener;
            MyLog.e("init", "初始化结束");
            // Called synchronously with "success", and only on the valid-arguments path.
            logListener.onInit("success");
        }
    }

    // 判断是否展示小助手
    private void ishelpershow(String gid) {
        // 异步获取配置

        params = new ArrayList<NameValuePair>();
        // Sends version 2 and the game id as form fields.
        params.add(new BasicNameValuePair("version", "2"));
        params.add(new BasicNameValuePair("gid", gid));
        new Thread() {
            public void run() {
                // Runs off the main thread. The response, which may be null or empty, goes to the
                // handler as message 100, so parsing runs on the handler's thread.
                result = HttpTool.post(HttpConstants.twHelperUrl, params);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first creates the singleton.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    String result = (String) message.obj;
                    Log.i("testuser", "初始化result=" + result);
                    // Null or empty bodies are ignored. If parsing throws, the exception is
                    // printed and the AppConfig copies below are skipped.
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String rc = json.getString("rc");
                            // Only rc "0" refreshes the three fields. For any other rc, the fields
                            // still hold their earlier values (0 before any success), and those
                            // are copied into AppConfig below.
                            if ("0".equals(rc)) {
                                // The content value is itself a JSON string, so it is parsed a
                                // second time.
                                JSONObject data = new JSONObject(json.getString("content"));
                                // The casts need JSON integers. For example, a value sent as the
                                // quoted string "1" throws ClassCastException, which the catch
                                // below handles.
                                monthcard = (Integer) data.get("monthcard");
                                ishelpershow = (Integer) data.get("quick_recharge");
                                ishelpershowact = (Integer) data.get("hot_activity");
                                AppConfig.hotActUrl = data.getString("url");
                            }
                            AppConfig.monthcard = monthcard;
                            AppConfig.ishelpershow = ishelpershow;
                            AppConfig.ishelpershowact = ishelpershowact;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10000:
                    // Sends the JSON built by sendRequestDialog to the callback saved by the last
                    // sendMessage call.
                    sendCallback.onSuccess(json.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户登录的接口
     */
    public void rkLogin(Activity act, IDispatcherCallback callback) {
        // Login depends only on rkInit having succeeded, not on the current login state.
        if (!isInit) {
            RkUtil.showToast(act, ResourceUtils.getString("plsinit", act));
        } else {
            Intent it = new Intent(act, LoginActivity.class);
            // The callback cannot go into the Intent, so it stays in the manager and only its id
            // travels. A null callback yields id 0.
            long id = ActivityCallbackManager.addCallback(callback);
            it.putExtra("callback_id", id);
            act.startActivity(it);

        }
    }

    /**
     * 设置用户所在的游戏区服
     *
     * @param serverId
     * @param severName
     */
    public void rkSetServerId(String serverId, String severName) {
        // A null or empty server id leaves both stored values unchanged, even if a name is given.
        if (!TextUtils.isEmpty(serverId)) {
            AppConfig.serverId = serverId;
            AppConfig.serverName = severName;
        }
    }

    /**
     * 此接口提供给游戏开发者根据游戏自行开启或关闭浮层
     *
     * @param act
     * @param show True 展示  False 不展示
     */
    public void rkShowCenter(Activity act, boolean show) {
        // Only logged-in users can toggle the floating center; otherwise only a log line is
        // written. The cast requires the app's Application to be ExceptionApplacation.
        if (UriHelper.isLogin) {
            if (show) {
                ((ExceptionApplacation) act.getApplicationContext())
                        .createView(act);
            } else {
                ((ExceptionApplacation) act.getApplicationContext())
                        .removeView();
            }
        } else {
            MyLog.e("init", "请先登录");
        }
    }

    /**
     * 判断用户是否游客登陆，如果是， 弹出注册页面
     */
    public void rkIsTourist(Activity act, ISTouristCallback callback) {
        // When the stored type is "1", the binding screen opens and the callback gets "1". Any
        // other stored value, or none, reports "0".
        SPDataCenter sp = new SPDataCenter(act);
        String type = sp.get("type");
        if ("1".equals(type)) {
            Intent intent = new Intent();
            intent.setClass(act, UserBindingActivity.class);
            act.startActivity(intent);
            callback.onTourist("1");// 游客登陆
        } else {
            callback.onTourist("0");// 非游客登陆
        }
    }

    public boolean IsFacebookLogin() {
        return AppConfig.isFaceBoook;
    }

    /**
     * 用户调用支付的接口，游客账号会先跳转到绑定页面
     *
     * @param act
     * @param payinfo
     */
    public void rkPay(Activity act, RkPayInfo payinfo,
                      IDispatcherCallback callback) {

        // When not logged in, the callback gets onError("1") and no callback is registered.
        if (!UriHelper.isLogin) {
            RkUtil.showToast(act, ResourceUtils.getString("plslogin", act));
            callback.onError("1");
        } else {
            // The id is kept in Constants rather than in the Intent, and each call overwrites it,
            // so only the latest payment callback is reachable by id.
            Constants.paycallbackId = ActivityCallbackManager.addCallback(callback);
            int paytype = payinfo.getPaytype();
            SPDataCenter sp = new SPDataCenter(act);
            String type = sp.get("type");
            // Non-tourist accounts go to payment. is_month_card is false only for paytype 2; for
            // example, paytype 1 gives true. A type of "1" opens the binding screen instead, and
            // the callback is still registered above.
            if (!("1".equals(type))) {
                Intent it = new Intent(act, PayActivity.class);
                it.putExtra("is_month_card", paytype != 2);
                it.putExtra("payinfo", payinfo);
                act.startActivity(it);
            } else {
                Intent intent = new Intent();
                intent.setClass(act, UserBindingActivity.class);
                act.startActivity(intent);
            }
        }
    }

    /**
     * 用于游戏开发者使用退出功能
     */
    public void rkLogout(Activity act) {
        ((ExceptionApplacation) act.getApplicationContext()).removeView();
        // Clears the stored login info, then closes any Facebook session held by LoginActivity and
        // clears its cached token.
        UriHelper.clearAPPinfo();
        if (null != LoginActivity.fbSession) {
            LoginActivity.fbSession.closeAndClearTokenInformation();
        }

    }

    /**
     * AppsFlyer 接口
     */
    public void rkAFSetUseHTTPFalback(boolean SetUseHTTP) {
        AppsFlyerLib.setUseHTTPFalback(SetUseHTTP);
    }

    /**
     * @param context
     * @param eventName
     * @param eventRevenueValue
     */
    public void rkAFSendTrackingWithEvent(Context context, String eventName,
                                          String eventRevenueValue,
                                          String currencyCode) {
        Log.i("testuser", "简单：eventName=" + eventName + "/eventRevenueValue="
                + eventRevenueValue + "/currencyCode=" + currencyCode);
        // The currency is set only when one is given. A null or empty code leaves whatever
        // currency was set before.
        if (currencyCode != null && !"".equals(currencyCode)) {
            AppsFlyerLib.setCurrencyCode(currencyCode);
        }
        // The event is sent only when the name is non-empty and the revenue is non-null. An empty
        // revenue string still passes.
        if (eventName != null && !"".equals(eventName)
                && eventRevenueValue != null) {
            AppsFlyerLib.sendTrackingWithEvent(context, eventName,
                    eventRevenueValue);
        }

    }

    /**
     * @param context
     * @param eventName
     * @param eventValues
     */
    public void rkAFtrackEvent(Context context, String eventName,
                               Map<String, Object> eventValues) {
        // eventValues must be non-null, since this log line calls get on it.
        Log.i("testuser", "复杂：eventName=" + eventName + "/REVENUE="
                + eventValues.get("af_revenue"));
        AppsFlyerLib.trackEvent(context, eventName, eventValues);

    }

    public void rkAFsetAppUserId(String myId) {
        // Null or empty ids are skipped, so an id set earlier stays in place.
        if (myId != null && !"".equals(myId)) {
            AppsFlyerLib.setAppUserId(myId);
        }
    }

    public String rkAFgetAppUserId() {
        return AppsFlyerLib.getAppUserId();
    }

    public String rkAFgetAppsFlyerUID(Context context) {

        return AppsFlyerLib.getAppsFlyerUID(context);

    }

    public void rkAFsetDeviceTrackingDisabled(boolean isDisabled) {
        AppsFlyerLib.setDeviceTrackingDisabled(isDisabled);
    }

    public boolean rkIsLogin() {
        return UriHelper.isLogin;
    }

    /**
     * FB接口
     */

    public void FbAppEvent(Activity context, String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName);
        Log.i("fff", "FbAppEvent");
    }

    public void FbBuyAppEvent(Activity context, String moneyName,
                              String productName, String pruductId, float price) {
        // 实例化Bundle对象，并把 购买 产品的相关参数传入
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", moneyName); // 币种类型
        parameters.putString("fb_content_type", productName); // 产品名称
        parameters.putString("fb_content_id", pruductId); // 产品id

        // 实例化AppEventsLogger对象，并记录 充值行为
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // The price is passed as the event's value, with currency and product fields in the
        // parameters. The event is logged under the add-to-cart name.
        logger.logEvent("fb_mobile_add_to_cart", price, parameters);
        Log.i("fff", "FbBuyAppEvent");
    }

    public void rkOnDestory(Activity context) {
        ((ExceptionApplacation) context.getApplicationContext()).removeView();
        if (null != LoginActivity.fbSession) {
            LoginActivity.fbSession.closeAndClearTokenInformation();
        }
        // Resets the flag that IsFacebookLogin returns.
        AppConfig.isFaceBoook = false;
    }

    public void rkOnResume(Activity context) {
        // On resume the floating center follows the login state: shown when logged in, removed
        // otherwise. createView does nothing if the view is already shown.
        if (UriHelper.isLogin) {
            ((ExceptionApplacation) context.getApplicationContext())
                    .createView(context);
        } else {
            ((ExceptionApplacation) context.getApplicationContext())
                    .removeView();
        }
        AppEventsLogger.activateApp(context);
        // Besides activateApp, an explicit activate event is logged on every resume.
        AppEventsLogger.newLogger(context).logEvent(
                "fb_mobile_activate_app");
    }

    public void rkOnPause(Activity context) {

        // Removed on pause when logged in. rkOnResume shows it again if the user is still logged
        // in.
        if (UriHelper.isLogin) {
            ((ExceptionApplacation) context.getApplicationContext())
                    .removeView();
        }
        AppEventsLogger.deactivateApp(context);
    }

    // FB发送requests
    public void sendMessage(final Activity activity, final String message,
                            final String title, SendMessageCallback sendback) {
        // Stored before the session check so the handler can reach it when the dialog completes. A
        // later call replaces it.
        sendCallback = sendback;
        if (Session.getActiveSession() != null
                && Session.getActiveSession().isOpened()) {
            sendRequestDialog(activity, message, title);
        } else {
            // With no open session, one is opened interactively. The dialog is shown only once the
            // state is opened, so a session that never opens shows nothing and the callback is
            // never called.
            Session.openActiveSession(activity, true,
                    new Session.StatusCallback() {
                        public void call(Session session, SessionState state,
                                         Exception exception) {
                            if (state.isOpened()) {
                                sendRequestDialog(activity, message, title);
                            }
                        }
                    });
        }

    }

    private void sendRequestDialog(final Activity act, final String message,
                                   final String title) {

        Bundle params = new Bundle();
        params.putString("message", message);

        // Uses the active session, which sendMessage reaches only after that session is open.
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(act,
                Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // Errors and cancellations only show a toast, and sendCallback is not
                        // called.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(act.getApplicationContext(),
                                        "請求取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(act.getApplicationContext(),
                                        "網絡鏈接錯誤", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A completion with no request id is treated as a cancellation.
                            final String request = values.getString("request");
                            if (request != null) {

                                json = new JSONObject();
                                List<Object> tolist = new ArrayList<Object>();
                                Set<String> keys = values.keySet();
                                // The request id goes into json under "request". Every other
                                // bundle value is collected, in key-set order, into the list for
                                // "to". For example, request "r1" with two other values "a" and
                                // "b" gives {"request":"r1","to":"[\"a\",\"b\"]"}.
                                for (String key : keys) {
                                    if (key.equals("request")) {
                                        try {
                                            json.put(key, values.get(key));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        tolist.add(values.get(key));
                                    }
                                }
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < tolist.size(); i++) {
                                    try {
                                        jsonArray.put(i, tolist.get(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // The array is stored as its string form, so receivers get
                                    // "to" as JSON text rather than a nested array.
                                    json.put("to", jsonArray.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The callback is reached through the handler rather than called
                                // here, and it reads the shared json field.
                                handler.sendEmptyMessage(10000);
                                Toast.makeText(act.getApplicationContext(),
                                        "發送成功!", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(act.getApplicationContext(),
                                        "請求取消", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }).setTitle(title).build();
        requestsDialog.show();
    }
}
