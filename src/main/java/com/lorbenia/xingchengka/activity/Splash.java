/*
 * Runs the launch screen that gates startup. It first shows a privacy dialog on first launch, then
 * asks the server whether an update is needed, then checks runtime permissions, then starts login.
 * Network and SDK callbacks report back by posting codes to a Handler, whose switch picks one of
 * three paths: a forced update dialog, a skippable update dialog, or the permission check. The
 * login flow posts a saved uuid if one exists; otherwise it gets an access code from one of three
 * carrier SDKs chosen by getOperatorType. Failures usually end at LoginActivity via message 0
 * after one second.
 */
package com.lorbenia.xingchengka.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.chinatelecom.account.api.CtAuth;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;
import com.leadeon.number.TokenManager;
import com.sdk.base.api.CallBack;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import lib.app.base.bean.PreLoginResponse;
import lib.app.base.bean.UuidResponse;
import lib.app.base.bean.VersionResponse;
import app.privacy.PrivacyDialog;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.util.DebugLog;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.app.base.util.UuidUtil;
import lib.json.mapper.JsonMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the activity itself can be passed to PrivacyDialog as the listener
 * for its buttons.
 */
public class Splash extends BaseActivity implements View.OnClickListener {
    PrivacyDialog privacyDialog;
    /**
     * Parallel with permissionOps and permissionGranted: index i in each refers to the same
     * permission, so all three must keep the same length and order.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };
    private String[] permissionOps = {
            AppOpsManager.OPSTR_FINE_LOCATION,
            AppOpsManager.OPSTR_READ_PHONE_STATE,
            AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE,
            AppOpsManager.OPSTR_COARSE_LOCATION

    };
    /**
     * Every slot is rewritten by requestMissingPermissions before it is read, so these initial
     * values are never used as results.
     */
    private boolean[] permissionGranted = {false, false, false, false};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Finishing when not the task root keeps a relaunch into an existing task from running the
        // startup flow a second time over the current screen.
        if (!this.isTaskRoot()) {
            this.finish();
            return;
        }
        //沉浸式状态栏适配
        setStatusBarStyle(this, true);
        // The dialog appears while the stored flag is true and cannot be cancelled, so the flow
        // waits for agreement; agreeing stores false, so later launches go straight to
        // checkVersion.
        boolean flag = SpUtil.getBoolean("FIRST_START");
        if (flag) {
            privacyDialog = new PrivacyDialog(this, this);
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        } else {
            this.checkVersion();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 10112 is the request code passed in requestMissingPermissions. One denial is enough to
        // show the toast once, but login starts whatever the user chose. An empty permissions
        // array, as after an interrupted request, skips the check.
        if (requestCode == 10112) {
            if (permissions.length != 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show(this, "您关闭的权限将导致部分功能无法正常使用");
                        break;
                    }
                }

            }
            startLoginFlow();
        }
    }

    /**
     * Sends the version as "V" plus versionName with type "01". If package info cannot be read,
     * the request still goes out with whatever fields were already put. A failed request, a status
     * other than "1", or is_update other than "1" all post message 3, so the flow moves on to
     * permissions.
     */
    private void checkVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            jsonObject.put("version", "V" + pi.versionName);
            jsonObject.put("type", "01");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiManager.getInstance().post(ApiUrls.CHECK_VERSION, jsonObject, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("版本更新请求成功" + response);
                VersionResponse vr = JsonMapper.fromJson(response, VersionResponse.class);
                if (vr.getStatus().equals("1")) {
                    if (vr.getResult().getIs_update().equals("1")) {
                        Message msg = Message.obtain();
                        msg.obj = vr.getResult().getDesc();
                        // force_update "2" gives what 2, the dialog with a skip button; any other
                        // value, for example "1", gives what 1, which has no way past the update.
                        msg.what = vr.getResult().getForce_update().equals("2") ? 2 : 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Sends the encoded uuid with empty phone and verification fields, and also passes the raw
     * uuid to postWithUuid. A progress dialog stays up until the callback runs.
     */
    private void postUuid(final String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", UuidUtil.encode(uuid));
            jsonObject.put("phone", "");
            jsonObject.put("verification", "");
            jsonObject.put("type", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgress("加载中...");
        ApiManager.getInstance().postWithUuid(uuid, ApiUrls.LOGIN, jsonObject, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissProgress();
                // A network failure leaves the stored uuid in place, so the next launch tries
                // postUuid again.
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("postUUID返回报文" + response);
                // A response that is not valid JSON goes to login after one second, as a failure does.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getString("status").equals("1")) {

                        UuidResponse uuidResponse = JsonMapper.fromJson(json.getString("result"), UuidResponse.class);
                        MyApplication.getInstance().setUuidResponse(uuidResponse);
                        // Overwrites the stored uuid with the server's value, which makes
                        // startLoginFlow take the postUuid shortcut on the next launch.
                        SpUtil.put("uuid", uuidResponse.getUuid());
                        // With status "1", code "00" plus a non-empty result opens ResultActivity;
                        // any other code opens NoResultActivity. Both branches finish the splash.
                        if (json.has("code") && json.getString("code").equals("00")) {
                            if (json.has("result") && !json.getString("result").equals("")) {
                                Intent intent = new Intent();
                                intent.setClass(context, ResultActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            startActivity(new Intent(context, NoResultActivity.class));
                            finish();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                dismissProgress();
            }
        });
    }

    // 0: 跳转登录页; 1: 强制更新提示; 2: 可跳过的更新提示; 3: 检查权限后开始登录
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds this field, the
        // main thread during construction. That lets network and SDK callbacks post here and still
        // show dialogs and start activities safely on the UI thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    goToLogin();
                    break;
                case 1:
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setTitle("版本更新");
                    build.setMessage((String) msg.obj);

                    // Opening the store and then finishing ends the startup flow here. With
                    // setCancelable(false) and no negative button, this dialog offers no way to
                    // continue into the app.
                    build.setPositiveButton("立即更新", (dialog, which) -> {
                        openAppStore(getPackageName());
                        finish();
                    });
                    build.setCancelable(false);
                    AlertDialog alert = build.create();
                    alert.show();
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("版本更新");
                    builder.setMessage((String) msg.obj);

                    builder.setPositiveButton("立即更新", (dialog, which) -> {
                        openAppStore(getPackageName());
                        finish();
                    });
                    builder.setNegativeButton("暂不更新", (dialog, which) -> {
                        // Skipping rejoins the normal flow through message 3.
                        handler.sendEmptyMessage(3);
                    });
                    builder.setCancelable(false);
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                    break;
                case 3:
                    DebugLog.log("检查系统版本....");
                    // Below API 23 permissions are granted at install time, so there is nothing to
                    // request and login starts at once.
                    if (supportsRuntimePermissions()) {
                        requestMissingPermissions();
                    } else {
                        startLoginFlow();
                    }
                    break;
            }
        }
    };

    /**
     * Counts as granted only when the app-op mode is MODE_ALLOWED and the runtime permission is
     * granted. Any other mode, such as ignored or default, marks the permission as missing so it
     * gets requested.
     */
    private boolean checkPermissionGranted(String permission, String appOpsPermission) {
        //检查 AppOps 中该权限是否允许
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOp(appOpsPermission, android.os.Process.myUid(), getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (granted) {//再检查运行时权限
            granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }


    /**
     * Works in three passes: refresh the flags, count the missing ones, then copy them into an
     * array of exactly that size. For example, if only phone state and storage are missing,
     * requestNum is 2 and the array is [READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE].
     */
    private void requestMissingPermissions() {
        for (int i = 0; i < permissions.length; i++) {
            permissionGranted[i] = checkPermissionGranted(permissions[i], permissionOps[i]);
        }
        int requestNum = 0;
        for (boolean granted : permissionGranted) {
            if (!granted) {
                requestNum++;
            }
        }
        String[] requestPermissions = new String[requestNum];
        for (int i = 0, j = 0; i < permissions.length; i++) {
            if (!permissionGranted[i]) {
                requestPermissions[j] = permissions[i];
                j++;
            }
        }
        if (requestNum > 0) {//部分权限需要申请
            ActivityCompat.requestPermissions(this, requestPermissions, 10112);
        } else {//权限全部获取成功

            startLoginFlow();

        }
    }

    /**
     * The market: URI needs an installed store app. Without one, startActivity throws and the
     * catch shows a toast; the update dialog's button still finishes the activity afterwards.
     */
    private void openAppStore(String packageName) {
        try {
            String mAddress = "market://details?id=" + packageName;
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(mAddress));
            startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "打开应用商店失败,请您先安装应用商店", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void startLoginFlow() {
        int type = getOperatorType();
        String uuid = SpUtil.getString("uuid", "");
        // A stored uuid takes priority over operator detection, so postUuid runs even when type is
        // negative.
        if (!uuid.equals("")) {
            postUuid(uuid);
            return;
        }
        // Every negative type goes to login after one second; only -1 and -2 show an explanatory
        // toast first.
        if (type < 0) {
            if (type == -1) {
                ToastUtil.show(context, "您当前未开启读取手机状态权限,请现在设置中开启该权限");
            } else if (type == -2) {
                ToastUtil.show(context, "获取运营商失败,为您跳转至手机查询界面");
            }
            handler.sendEmptyMessageDelayed(0, 1000);
            return;
        }


        // Each SDK branch passes a different tag ("002", "001", "003") to loginWithAccessCode,
        // together with the access code and the handler so results can return through the same
        // message codes.
        switch (type) {
            case 0:
                TokenManager.getInstance().setChannel("CT1001");
                TokenManager.getInstance().getToken(context, (code, token) -> {
                    DebugLog.log("响应code=" + code + "    token=  " + token);
                    // Only "0000" continues to login with the token. "0001" is just logged, and
                    // other codes show the no-SIM toast; both then go to LoginActivity after one
                    // second.
                    if (code.equals("0000")) {
                        loginWithAccessCode(this, "002", token, "", handler);
                    } else {
                        if (code.equals("0001")) {
                            DebugLog.log("未打开数据流量");
                        } else {
                            ToastUtil.show(context, "您的手机未安装sim卡,为您跳转至手机查询界面");
                        }
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
                break;
            case 1:
                CtAuth.getInstance().requestPreLogin(null, response -> {
                    DebugLog.log("电信登录返回" + response);
                    PreLoginResponse responseBean = JsonMapper.fromJson(response, PreLoginResponse.class);
                    // Only result 0 counts as success, and only then are the access code and
                    // gwAuth passed on. Any other result shows the SDK message and falls back to
                    // login.
                    if (responseBean.getResult() == 0) {
                        loginWithAccessCode(this, "001", responseBean.getData().getAccessCode(), responseBean.getData().getGwAuth(), handler);
                    } else {
                        ToastUtil.show(context, "预登录失败:" + responseBean.getMsg());
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }

                });
                break;
            case 2:
                UiOauthManager.getInstance(this).login(10, new CallBack<Object>() {
                    @Override
                    public void onFailed(int resultCode, int stateCode, String msg, String jsonBody) {
                        DebugLog.log("预登录失败:" + msg + jsonBody);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }

                    @Override
                    public void onSuccess(int resultCode, String msg, int stateCode, Object obj, String jsonBody) {
                        DebugLog.log("结果码" + resultCode + "状态码" + stateCode + "msg" + msg);
                        if (resultCode != 0) {
                            ToastUtil.show(context, "预登录失败:" + msg);
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            try {
                                JSONObject json = new JSONObject(obj.toString());
                                // optString returns "" when accessCode is absent, so
                                // loginWithAccessCode then gets an empty code rather than an
                                // exception.
                                String accessCode = json.optString("accessCode");
                                loginWithAccessCode(Splash.this, "003", accessCode, "", handler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    private void goToLogin() {
        // Finishing means the back button from LoginActivity does not return to the splash.
        startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_agree) {
            // Stored before checkVersion so the dialog is not shown again on later launches.
            SpUtil.put("FIRST_START", false);
            DebugLog.log("" + SpUtil.getBoolean("FIRST_START"));
            privacyDialog.dismiss();
            this.checkVersion();
        }
    }
}
