/*
 * Shows a five-page swipe guide, and every button on it starts the same setup chain. The chain
 * checks runtime permissions, downloads contact keys, asks to turn on Bluetooth, starts Contact
 * Shield, and then runs a carrier-specific pre-login. Permission answers come back through
 * onRequestPermissionsResult and the Bluetooth answer through onActivityResult, and both rejoin
 * the chain, so every path ends in startPreLogin. startPreLogin picks an SDK by getOperatorType
 * and always queues at least one message on loginHandler. That message opens LoginActivity and
 * closes the guide, so the guide is left even if a carrier SDK never answers.
 */
package com.lorbenia.xingchengka.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.chinatelecom.account.api.CtAuth;

import com.lorbenia.xingchengka.R;
import com.huawei.hms.contactshield.HMS_Utils;
import com.leadeon.number.TokenManager;
import com.sdk.base.api.CallBack;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import lib.app.base.adapter.ViewPagerAdapter;
import lib.app.base.bean.PreLoginResponse;
import lib.app.base.util.DebugLog;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.json.mapper.JsonMapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    private ArrayList<View> pageViews = new ArrayList<>();

    //跳过按钮
    private TextView skipButton1;
    private TextView skipButton2;
    private TextView skipButton3;
    private TextView skipButton4;
    //开启按钮
    private LinearLayout startButtonLayout;

    /**
     * These three arrays are read by the same index: permissions[i] is checked together with the
     * app op permissionAppOps[i], and the result lands in permissionGranted[i]. All three must
     * keep the same order and length.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private String[] permissionAppOps = new String[]{AppOpsManager.OPSTR_FINE_LOCATION,
            AppOpsManager.OPSTR_READ_PHONE_STATE, AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_COARSE_LOCATION};
    private boolean[] permissionGranted = new boolean[]{false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        setStatusBarStyle(GuidActivity.this, true);
        viewPager = findViewById(R.id.viewpage);

        // Pages are inflated without a parent and added to pageViews in order, so v1 is page 0 and
        // v5, which holds the start layout, is the last page.
        View v1 = LayoutInflater.from(this).inflate(R.layout.layout_viewpage1, null);
        View v2 = LayoutInflater.from(this).inflate(R.layout.layout_viewpage2, null);
        View v3 = LayoutInflater.from(this).inflate(R.layout.layout_viewpage3, null);
        View v4 = LayoutInflater.from(this).inflate(R.layout.layout_viewpage4, null);
        View v5 = LayoutInflater.from(this).inflate(R.layout.layout_viewpage5, null);

        skipButton1 = v1.findViewById(R.id.btn_skip);
        skipButton2 = v2.findViewById(R.id.btn_skip);
        skipButton3 = v3.findViewById(R.id.btn_skip);
        skipButton4 = v4.findViewById(R.id.btn_skip);
        // Only pages one to four have a skip button. All five controls share onClick, which never
        // looks at the view, so skip and start behave the same.
        startButtonLayout = v5.findViewById(R.id.ll_start);
        skipButton1.setOnClickListener(this);
        skipButton2.setOnClickListener(this);
        skipButton3.setOnClickListener(this);
        skipButton4.setOnClickListener(this);
        startButtonLayout.setOnClickListener(this);

        pageViews.add(v1);
        pageViews.add(v2);
        pageViews.add(v3);
        pageViews.add(v4);
        pageViews.add(v5);

        pagerAdapter = new ViewPagerAdapter(pageViews, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    //判断权限是否赋予
    private boolean isPermissionGranted(String permission, String op) {
        // checkOp counts only the exact MODE_ALLOWED mode, so ignored, errored or default modes
        // all count as not granted, even when the runtime permission is granted.
        AppOpsManager opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        boolean appOpsGranted = opsManager.checkOp(op, android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
        boolean permissionGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        return appOpsGranted && permissionGranted;
    }

    //用于获取动态权限
    private void requestPermissions() {
        // The first pass counts the missing permissions to size the request array. Example: if
        // only the two location permissions are granted, pos ends at 2, and the second pass fills
        // the array with READ_PHONE_STATE and then WRITE_EXTERNAL_STORAGE.
        int pos = 0;
        for (int i = 0; i < permissions.length; i++) {
            permissionGranted[i] = isPermissionGranted(permissions[i], permissionAppOps[i]);
            if (!permissionGranted[i]) {
                pos++;
            }
        }
        String[] requestPermissions = new String[pos];
        pos = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (!permissionGranted[i]) {
                requestPermissions[pos] = permissions[i];
                pos++;
            }
        }
        // After the second pass, pos equals the array length. If nothing is missing, no dialog is
        // shown and the chain goes straight to the Bluetooth step. Otherwise it resumes in
        // onRequestPermissionsResult under code 10112.
        if (pos > 0) {
            ActivityCompat.requestPermissions(this, requestPermissions, 10112);
        } else {
            checkBluetoothAndContinue();
        }
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onClick(View v) {
        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // request at runtime.
        if (isMarshmallowOrLater()) {
            //需要请求对应授权的情况
            requestPermissions();
        } else {
            //不需要请求授权的情况
            checkBluetoothAndContinue();
        }
    }

    private void checkBluetoothAndContinue() {
        // Keys are downloaded and First_In is set to false before the Bluetooth check, so both
        // happen even if the user then refuses Bluetooth.
        HMS_Utils.getInstance().downloadContactKeys();
        SpUtil.put("First_In", false);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware there is no adapter to enable, so the flow goes straight on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 5 is the only activity result this screen asks for. The answer arrives
            // in onActivityResult, which starts Contact Shield only if the user agreed.
            startActivityForResult(enableBtIntent, 5);
        } else {
            HMS_Utils.getInstance().startContactCtrl();
            startPreLogin();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // No queued message is ever removed, so this check keeps a late message from starting
            // LoginActivity once the guide has been destroyed.
            if (!isDestroyed()) {
                startActivity(new Intent(GuidActivity.this, LoginActivity.class));
                GuidActivity.this.finish();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked here. The Bluetooth prompt is the only activity started for a
        // result, so RESULT_OK means Bluetooth was turned on. Pre-login runs in both branches, but
        // only this branch starts Contact Shield.
        if (resultCode == Activity.RESULT_OK) {
            //开启蓝牙
            DebugLog.log("蓝牙开启");
            HMS_Utils.getInstance().startContactCtrl();
            startPreLogin();
        } else {
            //关闭蓝牙
            startPreLogin();
            ToastUtil.show(context, "您未打开蓝牙，部分功能将无法正常使用");
        }
    }

    private void startPreLogin() {
        // getOperatorType chooses the branch. 0, 1 and 2 each run one carrier's SDK, -2 and -1
        // show an error toast and fall back, and any value below -2 goes straight to the
        // one-second fallback.
        int operatorType = getOperatorType();
        if (operatorType >= -2) {
            // This message is queued for every value of -2 or more, so LoginActivity opens after
            // five seconds even if an SDK never calls back. Example: with type 2 and a
            // JSONException in onSuccess, no other message is sent, and this one ends the guide.
            loginHandler.sendEmptyMessageDelayed(-1, 5 * 1000);

            switch (operatorType) {
                case -2:
                    // Case -2 shows a toast saying the carrier could not be found; case -1 shows
                    // one asking the user to enable the phone-state permission.
                    ToastUtil.show(context, "获取运营商失败,为您跳转至手机查询界面");
                    loginHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case -1:
                    ToastUtil.show(context, "您当前未开启读取手机状态权限,请现在设置中开启该权限");
                    loginHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 0:
                    // The channel is set on the shared TokenManager before getToken is called.
                    TokenManager.getInstance().setChannel("CT1001");
                    TokenManager.getInstance().getToken(context, (code, token) -> {
                        DebugLog.log("响应code=" + code + "    token=  " + token);
                        // Code "0000" means a token came back, and it is passed on with type
                        // "002". "0001" is logged as mobile data being off. Any other code shows a
                        // no-SIM toast. Both failure paths fall back after one second.
                        if (code.equals("0000")) {
                            loginWithAccessCode(GuidActivity.this, "002", token, "", loginHandler);
                        } else if (code.equals("0001")) {
                            DebugLog.log("未打开数据流量");
                            loginHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            ToastUtil.show(context, "您的手机未安装sim卡,为您跳转至手机查询界面");
                            loginHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    });
                    break;
                case 1://天翼账号
                    // The reply is a JSON string mapped to PreLoginResponse. Result 0 passes its
                    // access code and gwAuth with type "001"; any other result shows msg in a
                    // toast and falls back after one second.
                    CtAuth.getInstance().requestPreLogin(null, result -> {
                        DebugLog.log("电信登录返回" + result);
                        PreLoginResponse preLoginResponse = JsonMapper.fromJson(result, PreLoginResponse.class);
                        if (preLoginResponse.getResult() == 0) {
                            loginWithAccessCode(GuidActivity.this, "001", preLoginResponse.getData().getAccessCode(), preLoginResponse.getData().getGwAuth(), loginHandler);
                        } else {
                            ToastUtil.show(context, "预登录失败:" + preLoginResponse.getMsg());
                            loginHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    });
                    break;
                case 2: //联通
                    // A call to onSuccess is not enough on its own: resultCode must also be 0.
                    // Only then is data read as JSON text and its accessCode sent with type "003".
                    UiOauthManager.getInstance(this).login(10, new CallBack<Object>() {
                        @Override
                        public void onFailed(int resultCode, int statusCode, String msg, String detail) {
                            DebugLog.log("预登录失败:" + msg + detail);
                            loginHandler.sendEmptyMessageDelayed(0, 1000);
                        }

                        @Override
                        public void onSuccess(int resultCode, String msg, int statusCode, Object data, String extra) {
                            DebugLog.log("结果码" + resultCode + "状态码" + statusCode + "msg" + msg);
                            if (resultCode == 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data.toString());
                                    String accessCode = jsonObject.optString("accessCode");
                                    loginWithAccessCode(GuidActivity.this, "003", accessCode, "", loginHandler);
                                } catch (JSONException e) {
                                    // A parse failure only prints the trace and sends no message,
                                    // so the five-second message is what moves the guide on.
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtil.show(context, "预登录失败:" + msg);
                                loginHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Values below -2 get no SDK call and no toast; only the one-second message is queued.
            loginHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 逐个判断你要的权限是否已经通过
        if (requestCode == 10112) {
            // Android delivers empty arrays when the permission dialog is interrupted, and in that
            // case no toast is shown.
            if (permissions.length != 0) {
                // The toast appears at most once, however many permissions were denied, because
                // the loop stops at the first denial.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) { //PERMISSION_DENIED
                        // 没有获得授权，这里是否要再次申请？
                        ToastUtil.show(this, "您关闭的权限将导致部分功能无法正常使用");
                        break;
                    }
                }
            }
            // The chain continues whether or not the permissions were granted, so a denied
            // permission only costs a warning.
            checkBluetoothAndContinue();
        }
    }


}
