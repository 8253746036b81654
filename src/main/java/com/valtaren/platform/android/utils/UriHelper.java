/*
 * Builds the request parameters and query-string URLs the client sends for registration, login
 * (account, guest, phone, FB), password change and recovery, FB binding, logout, payment and
 * exception reporting. init must run first, because every builder reads the game id and cleaned
 * device model it stores in static fields. Several builders share one signing path: "key=value"
 * strings are gathered in a list, sorted, joined with "&" and passed to MD5.getMD5. The result is
 * then sent as "sign" next to the same values, either in a RequestParams or in a URL. The sign and
 * the sent parameters come from separate methods, so a value changed in one must be changed the
 * same way in its partner. Login state lives in isLogin and CurrentUserData.currentUserData, which
 * the pay, logout, password and bind builders read.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.valtaren.exception.DeviceInfo;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All members are static, so every caller shares one set of fields; there is no per-instance
 * state.
 */
public class UriHelper {
    private static final String TAG = UriHelper.class.getSimpleName();
    /**
     * Placeholder uid used in exception reports. sendExcepitionLogUrl replaces it with the
     * logged-in user's uid, and clearAPPinfo does not reset it.
     */
    private static String uid = "unkown";
    /**
     * Set by init and sent as "gid" by most builders; "".concat(appId) throws NullPointerException
     * while it is still null, so init must come first.
     */
    public static String appId = null;
    /**
     * Read here only by sendExcepitionLogUrl to decide whether to refresh uid; clearAPPinfo sets
     * it back to false.
     */
    public static boolean isLogin = false;
    /**
     * Held only so the bind flows can open SPDataCenter and read the stored password.
     */
    private static Context ctx;
    /**
     * Raw Build.MODEL kept as reported; phone_model holds the cleaned copy that is signed and
     * sent.
     */
    public static String phone_stytle;
    public static String phone_model;


    public static boolean isMobAgent = true;
    /**
     * Goes into every sign string below but is never added as a request parameter by these
     * builders.
     */
    public static String src = "rksgame_phone";

    /**
     * Stores the context and game id, then derives phone_model from Build.MODEL. Call it before
     * any builder, since all of them read appId and phone_model.
     */
    public static void init(final Context ctx, final String gid) {
        UriHelper.ctx = ctx;
        appId = gid;
        phone_stytle = Build.MODEL;
        if (phone_model == null) {
            phone_model = "unknown";
        }
        // Each replace removes every copy of one character, for example "SM-G9(5)0+" becomes
        // "SMG950". Spaces are kept here; each later use strips them with replace(" ", "").
        phone_model = phone_stytle.replace("(", "");
        phone_model = phone_model.replace(")", "");
        phone_model = phone_model.replace("+", "");
        phone_model = phone_model.replace("-", "");
        phone_model = phone_model.replace("*", "");
        phone_model = phone_model.replace("&", "");
        MyLog.i("phone_model", phone_model);
    }

    //快速注册
    public static RequestParams getFastRegisterUrl(String name, String pwd, String email, String guest_account) {


        // Millisecond timestamp as text. The same string is signed and sent as "time", so it is
        // captured once and passed to both helpers.
        String tm = String.valueOf(System.currentTimeMillis());
        String encryptedPwd = "";
        // If RSA encryption throws, encryptedPwd stays "", and that empty value is then both
        // signed and sent as "pwd".
        try {
            encryptedPwd = RSA.encryptByPublic(pwd);
            MyLog.d(TAG, "快速登录，密码RSA公钥加密后：" + encryptedPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign covers the encrypted password, not the plain one. A non-null guest_account
        // makes getLoginSign add the guest_account and guest_pwd entries.
        String sign = getLoginSign(name, email, tm, encryptedPwd, guest_account);

        // Passing the same tm, email and guest_account keeps the sent fields in step with the
        // signed ones.
        RequestParams requestParams = getCommonRequestParams(name, email, tm, sign, guest_account);
        // Added separately because getCommonRequestParams never sends "pwd"; only this register
        // path does.
        requestParams.add("pwd", "".concat(encryptedPwd));

        Log.v(TAG, "http-requestParams：" + "register // " + requestParams.toString());

        return requestParams;
    }

    // sign = MD5 of the sorted key=value pairs joined with "&"
    private static String getLoginSign(String name, String email, String tm, String pwd, String guest_account) {
        // Collects the fields for the sign. Order of adding does not matter, because the list is
        // sorted before joining.
        ArrayList<String> pairs = new ArrayList<String>();
        if (guest_account != null) {
            MyLog.v(TAG, "bind account : " + guest_account);
            pairs.add("guest_account=" + guest_account);
            // The guest password comes from local storage through SPDataCenter and is decrypted.
            // It is signed but not sent; getCommonRequestParams only adds guest_account.
            String password = new SPDataCenter(ctx).get("password");
            pairs.add("guest_pwd=" + SPDataCenter.decryptPassword(password));
        }
        pairs.add("gid=" + appId);
        pairs.add("account=" + name);
        pairs.add("pwd=" + pwd);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        // A null email leaves out the key here and in getCommonRequestParams alike, so both sides
        // stay matched.
        if (email != null) {
            pairs.add("email=" + email);
        }
        pairs.add("channel=" + AppConfig.channel);


        // Sorts whole "key=value" strings in natural String order, which here orders them by key:
        // account, channel, device, email, from, gid, guest_account, guest_pwd, pwd, src, time, v.
        // "gid" sorts before "guest_account" because 'i' < 'u'.
        Collections.sort(pairs);

        String sig = "";
        // Appends "&" after every entry except the last, which is added after the loop, so there
        // is no trailing separator. For example ["a=1", "b=2"] gives "a=1&b=2". The list always
        // has entries here, so size() - 1 is a valid index.
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        // The regex masks any "pwd=" value up to the next "&", which also catches the end of
        // "guest_pwd=". For example "guest_pwd=x&pwd=y" logs as "guest_pwd=***&pwd=***".
        MyLog.v(TAG, "xxoo bind MD5前：" + sig.replaceAll("pwd=[^&]*", "pwd=***"));
        return MD5.getMD5(sig);
    }

    /**
     * Sends the same fields getLoginSign signs, except "pwd" (added by the register caller),
     * "guest_pwd" and "src", which are only signed.
     */
    private static RequestParams getCommonRequestParams(String name, String email, String tm, String sign, String guest_account) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("gid", "".concat(appId));
        if (guest_account != null) {
            MyLog.v(TAG, "xxoo getCommonRequestParams():bind account : " + guest_account);
            requestParams.add("guest_account", guest_account);
        }
        requestParams.add("account", "".concat(name));
        requestParams.add("time", "".concat(tm));
        if (email != null) {
            requestParams.add("email", "".concat(email));
        }
        requestParams.add("from", "".concat("android"));
        MyLog.d(TAG, "机型：" + phone_model);
        // Strips spaces the same way the sign does, so the sent device value equals the signed
        // one.
        requestParams.add("device", "".concat(phone_model.replace(" ", "")));
        // The single-argument URLEncoder.encode is the deprecated form and uses the platform
        // default charset.
        requestParams.add("sign", "".concat(URLEncoder.encode(sign)));
        requestParams.add("v", "".concat(HttpConstants.version));
        requestParams.add("channel", "".concat(AppConfig.channel));
        return requestParams;
    }

    //普通登录
    public static RequestParams getNormalLoginUrl(String name, String pwd, String email) {

        // Plain password login: pwd goes into the sign as given and is not encrypted here, and no
        // "pwd" parameter is added to the request.
        String tm = String.valueOf(System.currentTimeMillis());

        String sign = getLoginSign(name, email, tm, pwd, null);
        RequestParams requestParams = getCommonRequestParams(name, email, tm, sign, null);

        Log.i(TAG, "http-requestParams：" + "login // " + requestParams.toString());

        return requestParams;
    }


    /**
     * Guest login signs and sends only app and device fields, with no account or password.
     */
    public static RequestParams getGuestLoginUrl() {

        String tm = String.valueOf(System.currentTimeMillis());

        String sign = getGuestLoginSign(tm);

        RequestParams requestParams = getGuestRequestParams(tm, sign);

        Log.i(TAG, "http-requestParams：" + "guest login // " + requestParams.toString());


        return requestParams;
    }

    /**
     * Same sort, join and MD5 steps as getLoginSign, over gid, src, device, time, from, v and
     * channel.
     */
    private static String getGuestLoginSign(String tm) {
        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("gid=" + appId);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        pairs.add("channel=" + AppConfig.channel);

        Collections.sort(pairs);

        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        MyLog.v(TAG, "sign 前：" + sig);
        return MD5.getMD5(sig);
    }

    /**
     * Mirrors getGuestLoginSign except "src", which is signed but not sent.
     */
    private static RequestParams getGuestRequestParams(String tm, String sign) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("gid", "".concat(appId));
        requestParams.add("time", "".concat(tm));
        requestParams.add("from", "".concat("android"));
        MyLog.d(TAG, "机型：" + phone_model);
        requestParams.add("device", "".concat(phone_model.replace(" ", "")));
        requestParams.add("sign", "".concat(URLEncoder.encode(sign)));
        requestParams.add("v", "".concat(HttpConstants.version));
        requestParams.add("channel", "".concat(AppConfig.channel));
        return requestParams;
    }

    //facebook登录
    public static RequestParams getFBLoginUrl(String fb_id, String access_token) {

        // The FB id is sent under "account" and signed with the access token, so both must be
        // exactly the values the helpers receive.
        String tm = String.valueOf(System.currentTimeMillis());

        String sign = getFBLoginSign(tm, fb_id, access_token);

        RequestParams requestParams = getFBRequestParams(tm, sign, fb_id, access_token);

        Log.i(TAG, "http-requestParams：" + "fb login // " + requestParams.toString());


        return requestParams;
    }

    /**
     * Sorted order here is access_token, account, channel, device, from, gid, src, time, v.
     */
    private static String getFBLoginSign(String tm, String fb_id, String access_token) {
        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("gid=" + appId);
        pairs.add("account=" + fb_id);
        pairs.add("access_token=" + access_token);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        pairs.add("channel=" + AppConfig.channel);

        Collections.sort(pairs);

        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        MyLog.v(TAG, "sign 前：" + sig);
        return MD5.getMD5(sig);
    }

    /**
     * Sends every signed field except "src". Parameter order does not matter, since only the sign
     * string depends on sorting.
     */
    private static RequestParams getFBRequestParams(String tm, String sign, String fb_id, String access_token) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("account", "".concat(fb_id));
        requestParams.add("access_token", "".concat(access_token));
        requestParams.add("gid", "".concat(appId));
        requestParams.add("time", "".concat(tm));
        requestParams.add("from", "".concat("android"));
        MyLog.d(TAG, "机型：" + phone_model);
        requestParams.add("device", "".concat(phone_model.replace(" ", "")));
        requestParams.add("sign", "".concat(URLEncoder.encode(sign)));
        requestParams.add("v", "".concat(HttpConstants.version));
        requestParams.add("channel", "".concat(AppConfig.channel));
        return requestParams;
    }

    /**
     * Both passwords are RSA-encrypted before signing. If the first call throws, the second is
     * skipped and both stay ""; if only the second throws, only the new password stays "".
     */
    public static RequestParams getChangePwdUrl(String uid, String oldpwd, String newpwd) {
        String tm = String.valueOf(System.currentTimeMillis());
        String encryptedOldPwd = "";
        String encryptedNewPwd = "";
        try {
            encryptedOldPwd = RSA.encryptByPublic(oldpwd);
            MyLog.d(TAG, "原密码RSA公钥加密后：" + encryptedOldPwd);
            encryptedNewPwd = RSA.encryptByPublic(newpwd);
            MyLog.d(TAG, "新密码RSA公钥加密后：" + encryptedNewPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sign = getResetPdSign(uid, tm, encryptedOldPwd,encryptedNewPwd);

        RequestParams requestParams = getChangePwdRequestParams(uid,encryptedOldPwd,encryptedNewPwd,tm,sign);
        Log.v(TAG, "http-requestParams：" + "register // " + requestParams.toString());
        return requestParams;
    }

    /**
     * Reads the token from CurrentUserData.currentUserData, so a user must be logged in. Unlike
     * the login signs, it has no gid or channel entries.
     */
    private static String getResetPdSign(String uid, String tm, String oldpwd, String newpwd) {
        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("token=" + CurrentUserData.currentUserData.getToken());
        pairs.add("rkuid=" + uid);
        pairs.add("src=" + src);
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("pwd=" + oldpwd);
        pairs.add("newpwd=" + newpwd);
        pairs.add("v=" + HttpConstants.version);// version
        MyLog.d(TAG, "机型：" + phone_model);
        // UTF-8 is a charset every Java platform must support, so this catch exists only because
        // the exception is checked.
        try {
            // Only the password change path URL-encodes device inside the sign.
            // getChangePwdRequestParams encodes it the same way, so the signed and sent values
            // match.
            pairs.add("device=" + "".concat(URLEncoder.encode(phone_model.replace(" ", ""),"UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Sorted order: device, from, newpwd, pwd, rkuid, src, time, token, v. "time" sorts before
        // "token" because 'i' < 'o'.
        Collections.sort(pairs);

        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        MyLog.v(TAG, "原来串：" + sig);
        return MD5.getMD5(sig);
    }

    /**
     * Sends the token read again from CurrentUserData. If it changes between the sign and this
     * call, the two values no longer match.
     */
    private static RequestParams getChangePwdRequestParams(String uid, String oldpwd, String newpwd, String tm, String sign) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("time", "".concat(tm));
        requestParams.add("rkuid", "".concat(uid));
        requestParams.add("pwd", "".concat(oldpwd));
        requestParams.add("newpwd", "".concat(newpwd));
        requestParams.add("token", "".concat(CurrentUserData.currentUserData.getToken()));
        requestParams.add("from", "".concat("android"));
        MyLog.d(TAG, "机型：" + phone_model);
        try {
            requestParams.add("device", "".concat(URLEncoder.encode(phone_model.replace(" ", ""),"UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams.add("sign", "".concat(URLEncoder.encode(sign)));
        requestParams.add("v", "".concat(HttpConstants.version));

        return requestParams;
    }

    /**
     * Unsigned request with no timestamp; the values are added as given.
     */
    public static RequestParams getFindPwdUrl(String name, String email) {

        RequestParams requestParams = new RequestParams();
        requestParams.add("account", name);
        requestParams.add("email", email);
        requestParams.add("gid", appId);

        Log.i(TAG, "http-requestParams：" + "find password // " + requestParams.toString());

        return requestParams;
    }

    //bind facebook登录
    public static RequestParams getBindFBUrl(String fb_id, String access_token) {

        // Binds the current guest account to an FB id. It needs CurrentUserData.currentUserData
        // set and a password saved in SPDataCenter.
        String tm = String.valueOf(System.currentTimeMillis());

        String sign = getBindFBSign(tm, fb_id, access_token);

        RequestParams requestParams = getBindFBRequestParams(tm, sign, fb_id, access_token);

        Log.i(TAG, "http-requestParams：" + "fb login // " + requestParams.toString());


        return requestParams;
    }

    /**
     * Signs both the guest credentials and the FB credentials. The guest account comes from the
     * current user rather than from a parameter.
     */
    private static String getBindFBSign(String tm, String fb_id, String access_token) {
        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("gid=" + appId);
        pairs.add("guest_account=" + CurrentUserData.currentUserData.getAccount());
        String password = new SPDataCenter(ctx).get("password");
        // The decrypted stored password is only signed; getBindFBRequestParams does not send it.
        pairs.add("guest_pwd=" + SPDataCenter.decryptPassword(password));
        pairs.add("account=" + fb_id);
        pairs.add("access_token=" + access_token);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        pairs.add("channel=" + AppConfig.channel);

        Collections.sort(pairs);

        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        // Masks both "guest_pwd" and any other "pwd" value before logging, using the same pattern
        // as getLoginSign.
        MyLog.v(TAG, "sign 前：" + sig.replaceAll("pwd=[^&]*", "pwd=***"));
        return MD5.getMD5(sig);
    }

    /**
     * Adds guest_account without the "".concat wrapper, so it passes the account value straight to
     * RequestParams.
     */
    private static RequestParams getBindFBRequestParams(String tm, String sign, String fb_id, String access_token) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("account", "".concat(fb_id));
        requestParams.add("access_token", "".concat(access_token));
        requestParams.add("guest_account", CurrentUserData.currentUserData.getAccount());
        requestParams.add("gid", "".concat(appId));
        requestParams.add("channel", "".concat(AppConfig.channel));
        requestParams.add("time", "".concat(tm));
        requestParams.add("from", "".concat("android"));
        MyLog.d(TAG, "机型：" + phone_model);
        requestParams.add("device", "".concat(phone_model.replace(" ", "")));
        requestParams.add("sign", "".concat(URLEncoder.encode(sign)));
        requestParams.add("v", "".concat(HttpConstants.version));
        return requestParams;
    }

    /**
     * Unsigned logout parameters taken from the logged-in user; CurrentUserData.currentUserData
     * must not be null here.
     */
    public static RequestParams getLogOutUrl() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("rkuid", CurrentUserData.currentUserData.getUid());
        requestParams.add("token", CurrentUserData.currentUserData.getToken());
        requestParams.add("gid", appId);

        Log.i(TAG, "http-requestParams：" + "logout // " + requestParams.toString());

        return requestParams;
    }


    /**
     * GET URL variant of logout. The account argument is sent as "rkuid", and the values are
     * appended as given, with no URL encoding.
     */
    public static String getLogoutUrl(String account, String token) {
        String tm = String.valueOf(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append(HttpConstants.logoutUrl);
        sb.append("?gid=").append(appId);
        sb.append("&").append("rkuid=").append(account);
        sb.append("&").append("time=").append(tm);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("v=").append(HttpConstants.version);

        return sb.toString();
    }

    /**
     * Builds the pay web view URL. "gid" here reads AppConfig.gameid, not appId, and rkuid and
     * token come from the current user.
     */
    public static String getPayUrl(String amount, String name, String payType1, String payType2) {
        StringBuffer sb = new StringBuffer();
        sb.append(HttpConstants.twPayWebViewUrl);
        sb.append("?gid=").append(AppConfig.gameid);
        sb.append("&").append("amount=").append(amount);
        sb.append("&").append("channel=").append(AppConfig.channel);
        sb.append("&").append("cporder=").append(name);
        sb.append("&").append("ismonthcard=").append(name);
        sb.append("&").append("productId=").append(name);
        sb.append("&").append("productInfo=").append(name);
        sb.append("&").append("productName=").append(name);
        sb.append("&").append("ptype=").append(name);
        sb.append("&").append("ptype1=").append(payType1);
        sb.append("&").append("ptype2=").append(payType2);
        sb.append("&").append("rkuid=").append(CurrentUserData.currentUserData.getUid());
        sb.append("&").append("token=").append(CurrentUserData.currentUserData.getToken());
        sb.append("&").append("v=").append(HttpConstants.version);
        return sb.toString();
    }

    /**
     * Builds the exception report URL, or returns null if building it throws. It needs no login
     * state, so it can run before init.
     */
    public static String sendExcepitionLogUrl(String exception) {
        String url = null;
        MyLog.i("---", "appId:" + appId + ",uid:");
        // Writes the placeholder into the shared appId field, so every later builder sees it too.
        // uid is refreshed only when appId was already set and isLogin is true.
        if (null == appId) {
            appId = "unkown";
        } else {
            if (isLogin) {
                uid = CurrentUserData.currentUserData.getUid();
            }
        }
        MyLog.i("---", "=========uid:" + uid);
        try {
            // Only the exception text and device model are URL-encoded. URLEncoder.encode throws
            // NullPointerException on a null argument, and any exception here leaves url null.
            url = HttpConstants.exceptionUrl.concat("?exception=")
                    .concat(URLEncoder.encode(exception, "UTF-8"))
                    .concat("&device=").concat(URLEncoder.encode(DeviceInfo.getDeviceModel(), "UTF-8"))
                    .concat("&gid=").concat(appId)
                    .concat("&time=").concat(String.valueOf(System.currentTimeMillis()))
                    .concat("&uid=").concat(uid)
                    .concat("&v=").concat(HttpConstants.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * After this, builders that read CurrentUserData.currentUserData (pay, logout, password
     * change, FB bind) throw NullPointerException until a user is set again.
     */
    public static void clearAPPinfo() {
        isLogin = false;
        CurrentUserData.currentUserData = null;
    }

    public static String getUserUrl() {
        return HttpConstants.user_url;
    }


    /**
     * Signs the phone number under the key "account" but sends it under "mobile". The sign covers
     * gid, account, src, device, time, from and v, with no channel entry.
     */
    public static String getLoginUrl(String phoneNum, boolean isFast) {
        String tm = String.valueOf(System.currentTimeMillis());

        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("gid=" + appId);
        pairs.add("account=" + phoneNum);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        Collections.sort(pairs);
        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        String sign = MD5.getMD5(sig);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpConstants.fastloginurl);
        sb.append("?gid=").append(appId);
        sb.append("&").append("mobile=").append(URLEncoder.encode(phoneNum));
        sb.append("&").append("time=").append(tm);
        sb.append("&").append("from=android");

        // Device is URL-encoded in the URL but signed raw. The two differ only for models whose
        // names contain characters that URLEncoder changes.
        sb.append("&").append("device=" + URLEncoder.encode(phone_model.replace(" ", "")));

        sb.append("&").append("sign=").append(sign).append("&v=" + HttpConstants.version);

        MyLog.i("encode url = ", sb.toString());
        return sb.toString();
    }

    /**
     * isFast picks the endpoint and the password form. Fast: pwd is 3DES-encrypted, URL-encoded,
     * signed and sent. Otherwise pwd is signed as given and not sent. If Des3 throws, the raw pwd
     * is used.
     */
    public static String getLoginUrl(String name, String pwd, String email, boolean isFast) {
        String tm = String.valueOf(System.currentTimeMillis());

        ArrayList<String> pairs = new ArrayList<String>();
        pairs.add("gid=" + appId);
        pairs.add("account=" + name);
        String desc3EncodeStr = pwd;
        if (isFast) {
            try {
                desc3EncodeStr = URLEncoder.encode(Des3.encode(pwd));
                Log.d("desc3EncodeStr ==== ", desc3EncodeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pairs.add("pwd=" + desc3EncodeStr);
        pairs.add("src=" + src);
        pairs.add("device=" + phone_model.replace(" ", ""));
        pairs.add("time=" + tm);
        pairs.add("from=android");
        pairs.add("v=" + HttpConstants.version);// version
        if (email != null) {
            pairs.add("email=" + email);
        }
        // Sorted order with email: account, device, email, from, gid, pwd, src, time, v.
        Collections.sort(pairs);
        String sig = "";
        for (int i = 0; i < pairs.size() - 1; i++) {
            sig += pairs.get(i);
            sig += "&";
        }
        sig += pairs.get(pairs.size() - 1);
        String sign = MD5.getMD5(sig);
        StringBuffer sb = new StringBuffer();
        if (!isFast) {
            sb.append(HttpConstants.loginUrl);
        } else {
            sb.append(HttpConstants.fastloginurl);
        }

        sb.append("?gid=").append(appId);
        sb.append("&").append("account=").append(URLEncoder.encode(name));
        // Only the fast path sends "pwd", in the same encoded form that was signed.
        if (isFast) {
            sb.append("&").append("pwd=").append(desc3EncodeStr);
        }
        sb.append("&").append("time=").append(tm);
        if (email != null) {
            sb.append("&").append("email=").append(URLEncoder.encode(email));
        }
        sb.append("&").append("from=android");

        sb.append("&").append("device=" + URLEncoder.encode(phone_model.replace(" ", "")));

        sb.append("&").append("sign=").append(sign).append("&v=" + HttpConstants.version);

        MyLog.i("encode url = ", sb.toString());
        return sb.toString();
    }


    //正式支付
    public static RequestParams getNormalPayUrl(String amount, String productName, String productId, String sid, String productInfo,
                                                String cporder, String ptype, String payType1, String payType2) {
        // Convenience overload that passes isMonthCard as false.
        return getNormalPayUrl(amount, productName, productId, sid, productInfo, cporder, ptype, payType1, payType2, false);
    }

    public static RequestParams getNormalPayUrl(String amount, String productName, String productId, String sid,
                                                String productInfo, String cporder, String ptype, String payType1, String payType2, boolean isMonthCard) {
        RequestParams requestParams = getPayParams(amount, productName, productId, sid, productInfo, cporder, ptype, payType1, payType2, isMonthCard);
        Log.i(TAG, "http-requestParams：" + "Gashpay // " + requestParams.toString());

        return requestParams;
    }

    /**
     * Payment parameters are not signed; the user's token authenticates the request. "sid" and
     * "serverId" both carry AppConfig.serverId, and "channel" reads AppConfig.channels.
     */
    private static RequestParams getPayParams(String amount, String productName, String productId, String sid, String productInfo,
                                              String cporder, String ptype, String payType1, String payType2, boolean isMonthCard) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("gid", appId);
        requestParams.add("sid", AppConfig.serverId);
        requestParams.add("serverId", AppConfig.serverId);
        requestParams.add("rkuid", CurrentUserData.currentUserData.getUid());
        requestParams.add("token", CurrentUserData.currentUserData.getToken());
        requestParams.add("channel", "".concat(AppConfig.channels));

        // Optional fields are added only when non-null, so callers can pass null to leave a key
        // out of the request.
        if (null != amount)
            requestParams.add("amount", amount);
        if (null != productName)
            requestParams.add("productName", productName);
        if (null != productId)
            requestParams.add("productId", productId);
        if (null != productInfo)
            requestParams.add("productInfo", productInfo);
        if (null != cporder)
            requestParams.add("cporder", cporder);
        requestParams.add("v", "".concat(HttpConstants.version));

        if (null != ptype)
            requestParams.add("ptype", ptype);
        if (null != ptype)
            requestParams.add("ptype1", payType1);
        if (null != ptype)
            requestParams.add("ptype2", payType2);

        // Always sent: "1" for a month card, otherwise "0".
        requestParams.add("ismonthcard", isMonthCard ? "1" : "0");

        return requestParams;
    }
}
