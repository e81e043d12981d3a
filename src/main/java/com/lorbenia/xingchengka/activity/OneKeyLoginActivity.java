/*
 * Shows the one-tap login screen, which needs both agreement boxes ticked before it logs in with
 * the stored AppConfig.uuid. The login response decides the next screen. With status "1", the new
 * uuid is stored in memory and in SpUtil, and the app opens ResultActivity for code "00" or
 * NoResultActivity otherwise. A rejected login, a malformed reply or a network failure triggers
 * loginFailHandler after one second, which shows a toast and falls back to LoginActivity. onCreate
 * also sets AppConfig.deviceCheck, so NoResultActivity later runs its manufacturer setup.
 */
package com.lorbenia.xingchengka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;

import lib.json.mapper.JsonMapper;
import lib.app.base.config.AppConfig;
import lib.app.base.bean.UuidResponse;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.DebugLog;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.app.base.util.UuidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录页面
 */
public class OneKeyLoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout oneKeyLoginButton;
    private RelativeLayout checkContainer1, checkContainer2;
    private CheckBox checkBox1, checkBox2;
    private TextView otherLoginWayText, checkRulesText, operatorText;
    private TextView hotline10086Text, hotline10000Text, hotline10010Text;
    private TextView maskedPhoneText;

    /**
     * 本页面对应判断，如果失败，跳回原登录页面
     */
    private Handler loginFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.show(context, "登录失败，请使用手机号登录");
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    };

    //一键登录
    private void oneKeyLogin() {
        // Both boxes must be checked. Otherwise only a toast asks the user to agree first.
        if (checkBox1.isChecked() && checkBox2.isChecked()) {
            JSONObject map = new JSONObject();
            try {
                // The body carries the encoded uuid, while postWithUuid receives the raw
                // AppConfig.uuid. If encode throws, the catch leaves the map without the fields
                // from that point on.
                map.put("uuid", UuidUtil.encode(AppConfig.uuid));
                map.put("phone", "");
                map.put("verification", "");
                map.put("type", "01");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showProgress("加载中...");
            ApiManager.getInstance().postWithUuid(AppConfig.uuid, ApiUrls.LOGIN, map, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    DebugLog.log("启动页直接登录返回报文" + response);
                    dismissProgress();
                    Message message = Message.obtain();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status") && (jsonObject.getString("status").equals("1"))) {
                            // A missing "result" key throws a JSONException here, which the catch
                            // below sends to the fallback login screen.
                            UuidResponse uuidResponse = JsonMapper.fromJson(jsonObject.getString("result"), UuidResponse.class);
                            MyApplication.getInstance().setUuidResponse(uuidResponse);
                            //重置UUID
                            AppConfig.uuid = uuidResponse.getUuid();
                            SpUtil.put("uuid", uuidResponse.getUuid());
                            // Code "00" with a non-empty result opens ResultActivity without a
                            // status extra. Any other code opens NoResultActivity.
                            if (jsonObject.has("code") && jsonObject.getString("code").equals("00")) {
                                if (jsonObject.has("result") && !(jsonObject.getString("result").equals(""))) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ResultActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                //返回码非00,跳转无结果页面
                                startActivity(new Intent(context, NoResultActivity.class));
                                finish();
                            }
                        } else {
                            // The one-second delay gives the toast a moment before the screen
                            // changes.
                            loginFailHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginFailHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgress();
                    loginFailHandler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        } else {
            ToastUtil.show(context, "请先勾选同意使用协议");
        }
    }

    private void bindClickListeners() {
        checkContainer1.setOnClickListener(this);
        checkContainer2.setOnClickListener(this);

        hotline10086Text.setOnClickListener(this);
        hotline10000Text.setOnClickListener(this);
        hotline10010Text.setOnClickListener(this);

        checkRulesText.setOnClickListener(this);
        otherLoginWayText.setOnClickListener(this);
        oneKeyLoginButton.setOnClickListener(this);
    }

    //显示手机号及认证运营商
    private void setOperatorText() {
        maskedPhoneText.setText(AppConfig.phone);
        switch (getOperatorType()) {
            case 0:
                operatorText.setText("手机认证服务由中国移动提供");
                break;
            case 1:
                operatorText.setText("手机认证服务由中国电信提供");
                break;
            case 2:
                operatorText.setText("手机认证服务由中国联通提供");
                break;
        }
    }

    private void bindViews() {
        oneKeyLoginButton = findViewById(R.id.btn_one_key_login);
        checkContainer1 = findViewById(R.id.rl_check1);
        checkContainer2 = findViewById(R.id.rl_check2);

        checkBox1 = findViewById(R.id.check_box);
        checkBox2 = findViewById(R.id.check_box2);

        otherLoginWayText = findViewById(R.id.txt_other_login_way);
        checkRulesText = findViewById(R.id.txt_check_rules);

        hotline10086Text = findViewById(R.id.txt_10086);
        hotline10000Text = findViewById(R.id.txt_10000);
        hotline10010Text = findViewById(R.id.txt_10010);

        operatorText = findViewById(R.id.txt_operator);
        maskedPhoneText = findViewById(R.id.moblie_account_desensphone);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moblie_account_auth_activity);
        setStatusBarStyle(this, true);
        // Makes NoResultActivity run its manufacturer-specific setup after this login.
        AppConfig.deviceCheck = true;
        bindViews();
        setOperatorText();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending fallback message, so a late failure cannot open LoginActivity after
        // this screen has gone.
        loginFailHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_one_key_login:
                oneKeyLogin();
                break;
            // Tapping the row around a box toggles that box, so the user need not hit the box
            // itself.
            case R.id.rl_check1:
                checkBox1.setChecked(!checkBox1.isChecked());
                break;
            case R.id.rl_check2:
                checkBox2.setChecked(!checkBox2.isChecked());
                break;
            case R.id.txt_check_rules:
                intent.putExtra("TITLE", "行程指南");
                intent.putExtra("URL", ServiceUrls.TRAVEL_GUIDE_URL);
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_other_login_way:
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;
            case R.id.txt_10000:
                callPhone("tel:10000");
                break;
            case R.id.txt_10086:
                callPhone("tel:10086");
                break;
            case R.id.txt_10010:
                callPhone("tel:10010");
                break;

        }
    }

}
