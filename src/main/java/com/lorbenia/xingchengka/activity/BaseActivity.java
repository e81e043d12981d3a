/*
 * Provides shared behaviour for the app's activities: one reusable progress dialog that closes
 * itself after 30 seconds, a status bar set up in onCreate, a confirm-then-dial flow behind a
 * runtime permission request, and a one-key login. For the login, autoLogin uses getOperatorType
 * to pick one of three SDK calls by SIM operator. Each call hands the token or access code it gets
 * to loginWithAccessCode, which posts it to the one-key login endpoint and picks the next screen
 * from the response. The context field is assigned in onCreate, so these helpers expect onCreate
 * to have run first.
 */
package com.lorbenia.xingchengka.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.chinatelecom.account.api.CtAuth;

import com.leadeon.number.TokenManager;
import com.sdk.base.api.CallBack;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import lib.json.mapper.JsonMapper;
import lib.app.base.bean.PreLoginResponse;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.util.DebugLog;
import lib.app.base.util.ToastUtil;
import lib.app.base.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so each screen subclasses it; a subclass that overrides onCreate must call
 * super.onCreate so that context is assigned before autoLogin or getOperatorType read it.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Set to this by initContext during onCreate and null before then; getOperatorType
     * dereferences it to reach the telephony service.
     */
    public Context context;
    /**
     * Created lazily by the first showProgress call and reused by every later one, so an activity
     * owns at most one spinner.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the pending 30-second timeout posted by showProgress; the no-argument Handler binds to
     * the looper of the thread that constructs the activity.
     */
    private final Handler progressTimeoutHandler = new Handler();
    /**
     * Remembers the number passed to callPhone so that the dial can resume from
     * onRequestPermissionsResult once CALL_PHONE is granted.
     */
    private String phoneNumber = "";

    private void initContext() {
        this.context = this;
    }

    /**
     * Returns true only when a dialog was showing and got closed, which lets the timeout in
     * showProgress log only when it actually cut a dialog short; returns false when the dialog was
     * never created or is already hidden.
     */
    public Boolean dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The SDK callbacks arrive asynchronously, so this returns before any login completes. Results
     * -1 and -2, and any other value outside 0 to 2, return without navigating and leave the
     * caller on its screen. Every SDK branch that navigates also finishes the given activity.
     */
    public void autoLogin(final Activity activity) {
        switch (getOperatorType()) {
            case -2:
            default:
                return;
            case -1:
                return;
            case 0:
                DebugLog.log("获取移动token");
                TokenManager.getInstance().setChannel("CT1001");
                // Only result code "0000" forwards the token, tagged "002", with an empty gwAuth
                // so the code is sent alone; "0001" and every other code go to LoginActivity, and
                // the two fallbacks differ only in their log line.
                TokenManager.getInstance().getToken(this.context, (resultCode, token) -> {
                    DebugLog.log("响应code=" + resultCode);
                    if (resultCode.equals("0000")) {
                        loginWithAccessCode(activity, "002", token, "", null);
                        return;
                    } else if (resultCode.equals("0001")) {
                        DebugLog.log("未打开数据流量");
                        startActivity(new Intent(this, LoginActivity.class));
                        activity.finish();
                        return;
                    } else {
                        DebugLog.log("您的手机未安装sim卡,为您跳转至手机查询界面");
                        startActivity(new Intent(this, LoginActivity.class));
                        activity.finish();
                        return;
                    }
                });
                return;
            case 1:
                // The pre-login response is a JSON string mapped onto PreLoginResponse. Result 0
                // forwards both the access code and gwAuth, tagged "001", which
                // loginWithAccessCode joins with "||"; any other result falls back to
                // LoginActivity.
                CtAuth.getInstance().requestPreLogin(null, response -> {
                    PreLoginResponse preLoginResponse = JsonMapper.fromJson(response, PreLoginResponse.class);
                    if (preLoginResponse.getResult() == 0) {
                        loginWithAccessCode(activity, "001", preLoginResponse.getData().getAccessCode(), preLoginResponse.getData().getGwAuth(), null);
                    } else {
                        DebugLog.log("预登录失败:" + preLoginResponse.getMsg());
                        startActivity(new Intent(this, LoginActivity.class));
                        activity.finish();
                    }
                });
                return;
            case 2:
                // A resultCode of 0 parses data as JSON and forwards its accessCode, tagged "003";
                // optString gives an empty string when the key is absent. A JSONException there is
                // printed and the method returns without navigating; any nonzero resultCode goes
                // to LoginActivity like onFailed does.
                UiOauthManager.getInstance(this).login(10, new CallBack<Object>() {
                    @Override
                    public void onFailed(int resultCode, int statusCode, String msg, String detail) {
                        DebugLog.log("预登录失败:" + msg + detail);
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this.context, LoginActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void onSuccess(int resultCode, String msg, int statusCode, Object data, String extra) {
                        DebugLog.log("结果码" + resultCode + "状态码" + statusCode + "msg" + msg);
                        if (resultCode == 0) {
                            try {
                                JSONObject json = new JSONObject(data.toString());
                                BaseActivity.this.loginWithAccessCode(activity, "003", json.optString("accessCode"), "", null);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        DebugLog.log("预登录失败:" + msg);
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this.context, LoginActivity.class));
                        activity.finish();
                    }
                });
                return;
        }
    }

    /**
     * Builds the body {operators, type "01", code} and posts it to ONE_KEY_LOGIN. gwAuth must be
     * non-null because equals is called on it. An empty gwAuth sends code alone; otherwise the two
     * are joined, e.g. code "abc" and gwAuth "xyz" send "abc||xyz". A non-null handler receives
     * the failure outcomes instead of the user being sent to LoginActivity.
     */
    public void loginWithAccessCode(final Activity activity, String oper, String code, String gwAuth, Handler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("operators", oper);
            params.put("type", "01");
            if (gwAuth.equals("")) {
                params.put("code", code);
            } else {
                params.put("code", code + "||" + gwAuth);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the post; both callbacks dismiss it, and the 30-second timeout from
        // showProgress closes it if neither callback arrives.
        showProgress("加载中...");
        ApiManager.getInstance().post(ApiUrls.ONE_KEY_LOGIN, params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                // A transport failure opens OneKeyLoginActivity and does not notify the handler.
                BaseActivity.this.dismissProgress();
                BaseActivity.this.startActivity(new Intent(BaseActivity.this.context, OneKeyLoginActivity.class));
                activity.finish();
            }

            @Override
            public void onSuccess(String msg) {
                DebugLog.log("登录返回报文" + msg);
                BaseActivity.this.dismissProgress();
                // Only sent, still empty with what 0, when the status is not "1" and a handler is
                // present.
                Message message = Message.obtain();
                try {
                    JSONObject responseJson = new JSONObject(msg);
                    // Status "1" with a result stores phone and uuid in AppConfig before
                    // leaving. Status "1" without a result, and any other status, go to the
                    // handler or else to LoginActivity.
                    if (responseJson.has("status") && responseJson.getString("status").equals("1")) {
                        if (responseJson.has("result")) {
                            // result may be a nested object or a string holding one, since
                            // getString returns its text either way; a missing phone or uuid
                            // throws and lands in the catch below.
                            JSONObject result = new JSONObject(responseJson.getString("result"));
                            // These static fields are assigned before startActivity, so they are
                            // set by the time the next screen is created.
                            AppConfig.phone = result.getString("phone");
                            AppConfig.uuid = result.getString("uuid");
                            BaseActivity.this.startActivity(new Intent(activity, OneKeyLoginActivity.class));
                            activity.finish();
                        } else if (handler != null) {
                            handler.sendEmptyMessage(0);
                        } else {
                            BaseActivity.this.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                    } else if (handler != null) {
                        handler.sendMessage(message);
                    } else {
                        BaseActivity.this.startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                    }
                } catch (JSONException e1) {
                    // For an unparsable body only the handler hears about it; without a handler
                    // the activity stays where it is, with the dialog already dismissed.
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Below KitKat (API 19) nothing changes. On API 19 and 20 only the translucent-status flag can
     * be set, so flag has no effect there. From Lollipop (API 21) the layout extends under a
     * transparent status bar, and flag true adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which the
     * platform applies only from API 23.
     */
    public void setStatusBarStyle(Activity activity, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(localLayoutParams);
                return;
            }
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN together with LAYOUT_STABLE places content at the very top of the
            // window, underneath the status bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (flag) {
                // dark status bar icons
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * number is expected as a tel: URI; the prefix is stripped only for the dialog text and kept
     * for the intent. Without CALL_PHONE this requests it with code 10111 and shows nothing, and
     * onRequestPermissionsResult calls back in with the saved number.
     */
    public void callPhone(String number) {
        this.phoneNumber = number;
        if (checkPermission("android.permission.CALL_PHONE", 10111)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定拨打电话：" + number.replace("tel:", "") + "吗？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint({"MissingPermission"})
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the field rather than the parameter, so if callPhone runs again before
                    // this tap, the newer number is the one dialled.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse(BaseActivity.this.phoneNumber));
                    BaseActivity.this.startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    /**
     * When the permission is not granted, it is requested with code and
     * false is returned; the caller then waits for onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission, int code) {
        int grantResult = ContextCompat.checkSelfPermission(this, permission);
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
            return false;
        }
        return true;
    }

    // 0: China Mobile, 1: China Telecom, 2: China Unicom, -1: no permission or no operator, -2: other
    public int getOperatorType() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        // Without READ_PHONE_STATE this returns -1 without requesting the permission, so autoLogin
        // does nothing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        // getSimOperator returns the SIM's MCC and MNC digits. Prefixes 46000/46004 and
        // 46002/46007 give 0, 46001/46006/46009 give 2, and 46003/46005/46011 give 1. Any other
        // non-null value, including an empty string, gives -2, and null gives -1. For example
        // "46007" fails the first test, matches the second, and returns 0.
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null) {
            if (!simOperator.startsWith("46000") && !simOperator.startsWith("46004")) {
                if (!simOperator.startsWith("46002") && !simOperator.startsWith("46007")) {
                    if (!simOperator.startsWith("46001") && !simOperator.startsWith("46006") && !simOperator.startsWith("46009")) {
                        if (!simOperator.startsWith("46003") && !simOperator.startsWith("46005") && !simOperator.startsWith("46011")) {
                            return -2;
                        }
                        return 1;
                    }
                    return 2;
                }
                return 0;
            }
            return 0;
        }
        return -1;
    }

    /**
     * While a dialog is showing this does nothing, so the first message and its timeout stay in
     * place. Otherwise the single dialog is reused with the new message, made non-cancelable so
     * Back cannot close it, and a timer dismisses it after 30,000 ms if no caller has.
     */
    public void showProgress(String msg) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        this.progressDialog.setMessage(msg);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Only the newest dialog's timeout stays pending.
        this.progressTimeoutHandler.removeCallbacksAndMessages(null);
        this.progressTimeoutHandler.postDelayed(() -> {
            if (this.dismissProgress()) {
                DebugLog.log("操作超时");
            }
        }, 30000L);
    }

    /**
     * Passes false here; a subclass can restyle after super.onCreate, as LoginActivity does with
     * true. setStatusBarStyle uses only the activity argument, so running it before initContext is
     * fine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(this, false);
        initContext();
    }

    /**
     * Only request code 10111 from callPhone is handled. A grant calls callPhone again with the
     * saved number, which now passes checkPermission and shows the confirm dialog; a denial shows
     * a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10111) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(this, "请允许拨号权限后再试");
            } else {
                callPhone(this.phoneNumber);
            }
        }
    }
}
