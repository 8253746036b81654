/*
 * Handles either a new account registration or binding the current guest account to a new account,
 * chosen by the "which" intent extra. The user enters a name, the password twice and an email, and
 * ticks the agreement image. On the register button, checkInputValidity runs its checks in order
 * and shows a toast for the first failure. The request is sent only when a network is connected,
 * behind a progress dialog, through LoopjHttpClient. On rc 0 the screen broadcasts
 * BROADCAST_ACT_CLOSE, calls the inherited loginSuccess with a mode-specific code and finishes;
 * any other rc goes to loginFail.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.Myhandler;
import com.valtaren.platform.android.RKErrorCode;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.ui.floating.PreferebceManager;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.NetUtils;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.StringUtils;
import com.valtaren.platform.android.utils.UriHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private final static String TAG = "TWRKUserRegisterActivity";
    private Context ctx;
    private View view;
    /**
     * The agreement box starts ticked; the protocol image toggles it, and checkInputValidity
     * rejects the form while it is false.
     */
    private boolean isSelected = true;
    private Activity act;
    private EditText display_getuser_et;
    private EditText pwd_reset_et;
    private EditText pwd_reset_again_et;// 重複輸入密碼
    private ImageView valtaren_cancel_iv;
    private Button valtaren_register_btn;
    private ImageView valtaren_protocol_iv;
    private TextView valtaren_zeren_tv;
    private TextView valtaren_zeren_tv2;
    private TextView tw_title;
    private String display_getuser; // 用戶名//直接輸入
    private String pwd_reset;
    private String pwd_reset_again;// 重複輸入密碼
    private String tw_email;// email
    private MyProgressDialog progressDialog;// 等待對話框
    /**
     * On a register transport failure it receives RKErrorCode.ERROR_EXCEPT.
     */
    private final Myhandler mHandler = new Myhandler(this);
    private TextView rk_emial;
    public boolean display;
    private PreferebceManager mPreferenceManager = null;
    /**
     * Stays 1 unless the "which" extra is "binduser".
     */
    private int mode = 1;// 1 normal register, 2 bind user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx = this;
        act = this;
        // Inflated here but set as content in initView, after the title has been chosen.
        view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(ctx, "valtaren_fast_register_dialog_tw"), null);
        initView();
        initData();
    }

    private void initView() {
        mPreferenceManager = new PreferebceManager(RegisterActivity.this);

        display = mPreferenceManager.onlyDisplayOnHome();
        valtaren_cancel_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(ctx, "valtaren_cancel_iv"));
        display_getuser_et = (EditText) view.findViewById(FindViewByIdUtils.getId(ctx, "display_getuser_et"));
        pwd_reset_et = (EditText) view.findViewById(FindViewByIdUtils.getId(ctx, "pwd_reset_et"));
        pwd_reset_again_et = (EditText) view.findViewById(FindViewByIdUtils.getId(ctx, "pwd_reset_again_et"));
        valtaren_register_btn = (Button) view.findViewById(FindViewByIdUtils.getId(ctx, "valtaren_register_btn"));
        valtaren_protocol_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(ctx, "valtaren_protocol_iv"));
        valtaren_zeren_tv = (TextView) view.findViewById(FindViewByIdUtils.getId(ctx, "valtaren_zeren_tv"));
        valtaren_zeren_tv2 = (TextView) view.findViewById(FindViewByIdUtils.getId(ctx, "valtaren_zeren_tv2"));
        rk_emial = (TextView) view.findViewById(FindViewByIdUtils.getId(ctx, "rk_emial"));
        tw_title = (TextView) view.findViewById(FindViewByIdUtils.getId(ctx, "tw_title"));

        // Must run after tw_title has been found, since it sets that view's text.
        checkRegisterOrBindUser();

        setContentView(view);
    }

    private void checkRegisterOrBindUser() {
        // If "which" is missing or has another value, mode stays 1 and the title keeps its layout
        // text.
        String which = getIntent().getStringExtra("which");

        if ("register".equals(which)) {
            mode = 1;
            tw_title.setText(FindViewByIdUtils.getStringId(this, "tw_register_title"));
        } else if ("binduser".equals(which)) {
            mode = 2;
            tw_title.setText(FindViewByIdUtils.getStringId(this, "tw_bind_title"));
        }
    }

    private void initData() {

        valtaren_cancel_iv.setOnClickListener(new View.OnClickListener() {// 关闭

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        valtaren_register_btn.setOnClickListener(new View.OnClickListener() {// 注册

            @Override
            public void onClick(View v) {
                // The fields are read on every click, so validation and the request use the text
                // as it is at that moment.
                display_getuser = display_getuser_et.getText().toString();
                pwd_reset = pwd_reset_et.getText().toString();
                pwd_reset_again = pwd_reset_again_et.getText().toString();
                tw_email = rk_emial.getText().toString();
                if (checkInputValidity()) {
                    if (NetUtils.checkConnected(RegisterActivity.this)) {// 判断是否有网络

                        // displaying dialog
                        if (mode == 1) {//register
                            showRegisterDialog();
                            // Passes pwd_reset_again, which validation has already required to
                            // equal pwd_reset.
                            rkLoopjPostRegister(display_getuser, pwd_reset_again, tw_email);//注册
                        } else if (mode == 2) {//bind user
                            // Bind mode shows its own "binding" message instead of the register
                            // wait text.
                            progressDialog = MyProgressDialog.show(ctx, FindViewByIdUtils.getString(act, "tw_bindaccount_running"));
                            progressDialog.show();
                            rkLoopjPostBindRegister(display_getuser, pwd_reset_again, tw_email);
                        }
                    } else {// 没有网络时提示
                        RkUtil.showToast(RegisterActivity.this, ResourceUtils.getString("net_work_no_connected",
                                RegisterActivity.this));
                    }

                }
            }
        });

        valtaren_protocol_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the agreement state and swaps the image to match.
                isSelected = !isSelected;
                int backgroundId = 0;
                if (isSelected) {
                    backgroundId = FindViewByIdUtils.getDrawable(RegisterActivity.this,
                            "valtaren_user_register_checkbox_checked");
                } else {
                    backgroundId = FindViewByIdUtils.getDrawable(RegisterActivity.this,
                            "valtaren_user_register_checkbox_nochecked");
                }
                ((ImageView) v).setImageResource(backgroundId);
            }

        });

        // 點選 免責聲明
        valtaren_zeren_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDisclaimers(1);
            }
        });

        // 點選 免責聲明
        valtaren_zeren_tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDisclaimers(2);
            }
        });

    }

    /**
     * num 1 and num 2 choose between the two disclaimer layouts; both show the same OK button id.
     */
    private void showDisclaimers(int num) {
        // disclaimer dialog
        final Dialog dlg = new Dialog(RegisterActivity.this, FindViewByIdUtils.getStyle(RegisterActivity.this,
                "RkGacMainMenuTheme"));
        dlg.show();
        // Not cancelable, so the OK button is the only way to close it.
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        if (num == 1) {
            window.setContentView(FindViewByIdUtils.getLayout(this, "valtaren_dialog_disclaimers_view"));
        } else if (num == 2) {
            window.setContentView(FindViewByIdUtils.getLayout(this, "valtaren_dialog_disclaimers_view2"));
        }

        ImageView ok = (ImageView) window.findViewById(FindViewByIdUtils.getId(RegisterActivity.this, "button1"));

        // OK
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void showRegisterDialog() {
        progressDialog = MyProgressDialog.show(this, ResourceUtils.getString("loginwait", this));
        // Not cancelable, so it stays up until one of the request callbacks cancels it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 验证信息的合法性
     */
    private boolean checkInputValidity() {
        // Checks run name, password, repeat, email, agreement, and the method returns on the first
        // failure. For example, a 5-character name "abc12" fails the 6–12 length rule and shows
        // tw_register_rule_input_user.
        if (StringUtils.isEmptyString(display_getuser)) {

            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "rk_user_name_no_null"));
            return false;
        } else {
            if (display_getuser.length() < 6 || display_getuser.length() > 12) {
                RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_user"));
                return false;
            } else {
                //6-12位字母和数字组成
                if (!StringUtils.isCharAndNumber(display_getuser)) {
                    RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_user"));
                    return false;
                }
            }
        }

        if (StringUtils.isEmptyString(pwd_reset)) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "rk_user_password_no_null"));

            return false;
        } else {
            // A true result from checkPasswordZH rejects the password before the length and
            // character checks run.
            if (StringUtils.checkPasswordZH(pwd_reset)) {
                RkUtil.showToast(this, FindViewByIdUtils.getString(this, "rk_user_password_nohave_zh"));
                return false;
            } else {
                if (pwd_reset.length() < 6 || pwd_reset.length() > 12) {
                    RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_pwd"));
                    return false;
                }

                //6-12位字母和数字组成
                if (!StringUtils.isCharAndNumber(pwd_reset)) {
                    RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_pwd"));
                    return false;
                }
            }
        }

        if (StringUtils.isEmptyString(pwd_reset_again)) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_pwdagain_null"));

            return false;
        } else if (!pwd_reset.equals(pwd_reset_again)) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "passworddifferent"));

            return false;
        }

        //未輸入email時提示
        if (TextUtils.isEmpty(tw_email)) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_email_null"));
            return false;
        }

        if (!StringUtils.isEmail(tw_email)) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_email"));
            return false;
        }

        // Checked last, so invalid fields are reported before the unticked agreement.
        if (!isSelected) {
            RkUtil.showToast(this, FindViewByIdUtils.getString(this, "rk_user_shequ_serve_protocol_xuanze"));
            return false;
        }

        return true;
    }

    /**
     * 注册
     */
    private void rkLoopjPostRegister(final String account, final String password, final String email) {
        try {
            String url = HttpConstants.registerUrl;
            // The null fourth argument means no guest account, unlike the bind request, which
            // passes the current account.
            RequestParams map = UriHelper.getFastRegisterUrl(account, password, email, null);
            LoopjHttpClient.post(url, map, new LoopjHttpClient.JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Cancelled before parsing, so the dialog closes for any rc.
                    progressDialog.cancel();
                    String result = response.toString();
                    MyLog.v(TAG, "http-response:register //" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rc = jsonObject.getInt("rc");
                        // 注册返回码为0时成功
                        if (rc == 0) {
                            // Sent before registerSuccess so other screens that listen for this
                            // action close.
                            act.sendBroadcast(new Intent(Constants.BROADCAST_ACT_CLOSE));
                            registerSuccess(account, password, result);
                            finish();

                            AppConfig.isFaceBoook = false;
                        } else {
                            registerFail(result);
                        }
                        // The callback gets the raw response for both success and failure; a JSON
                        // error skips it.
                        AppConfig.loginCallback.onFinished(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("RKLoginError", "trans-data from string to json error!");

                    }// end-try/catch
                }// end-method: onSuccess

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On a transport failure the callback gets "-1" and the handler gets
                    // ERROR_EXCEPT, while the screen stays open for a retry.
                    AppConfig.loginCallback.onError("-1");
                    progressDialog.cancel();
                    // Message to Myhandler
                    Message msg = new Message();
                    msg.what = RKErrorCode.ERROR_EXCEPT;
                    mHandler.sendMessage(msg);
                }// end-method: onFailure
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册成功时的统一处理
    private void registerSuccess(String account, String password, String result) throws JSONException {
        // Hands the response to the inherited loginSuccess with the register-OK code, then closes
        // this screen.
        loginSuccess(act, account, password, result, RKErrorCode.ERROR_REGISTER_OK);
        act.finish();
    }

    // 注册失败时的统一处理
    private void registerFail(String result) throws JSONException {

        // Hands the response to the inherited loginFail with the register-fail code.
        loginFail(act, result, RKErrorCode.ERROR_REGIST_FAIL);
    }

    /** 绑定游客账号并注册 */
    private void rkLoopjPostBindRegister(final String account, final String password, final String email) {
        try {
            String url = HttpConstants.bindGuestUrl;//bind!
            // The fourth argument is the current user's account, which identifies the guest
            // account to bind.
            RequestParams map = UriHelper.getFastRegisterUrl(account, password, email, CurrentUserData.currentUserData.getAccount());
            LoopjHttpClient.post(url, map, new LoopjHttpClient.JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    progressDialog.cancel();
                    String result = response.toString();
                    MyLog.v(TAG, "http-response:bind register //" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rc = jsonObject.getInt("rc");
                        // 绑定注册返回码为0时成功
                        if (rc == 0) {
                            act.sendBroadcast(new Intent(Constants.BROADCAST_ACT_CLOSE));
                            bindSuccess(account, password, result);
                            AppConfig.isFaceBoook = false;
                        } else {//bind register fail
                            bindFail(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The dialog is already cancelled above, so this second cancel only
                        // repeats it.
                        progressDialog.cancel();
                        Log.i("RKLoginError", "trans-data from string to json error!");

                    }// end-try/catch
                }// end-method: onSuccess

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.cancel();
                    // On a transport failure the bind path shows a toast and closes the screen,
                    // while the register path stays open.
                    RkUtil.showToast(act, FindViewByIdUtils.getString(act, "tw_bindaccount_fail"));
                    finish();
                }// end-method: onFailure
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindSuccess(String account, String password, String result) throws JSONException {
        // Same flow as registerSuccess but reports the bind-OK code.
        loginSuccess(act, account, password, result, RKErrorCode.ERROR_BIND_OK);
        act.finish();
        MyLog.v(TAG, "xx00 ----bindSuccess------");
    }

    private void bindFail(String result) throws JSONException {
        // A failed bind reports the same ERROR_REGIST_FAIL code as a failed registration.
        loginFail(act, result, RKErrorCode.ERROR_REGIST_FAIL);
    }

}// end-class
