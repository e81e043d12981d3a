/*
 * Runs the SMS-code login screen. The user enters an 11-digit phone number and taps the get-code
 * label, which calls requestSmsCode; that starts a 60-second countdown on timerHandler and posts
 * the encoded number to SMS_CODE. login then checks the agreement box and field lengths and posts
 * the number and code to LOGIN. On success the returned UuidResponse is stored in MyApplication
 * and SpUtil, and the user moves to ResultActivity or NoResultActivity; errors arrive as what-99
 * messages that timerHandler shows as toasts. The screen also dials service numbers through
 * BaseActivity.callPhone and opens a guide page in WebViewActivity.
 */
package com.lorbenia.xingchengka.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;

import lib.json.mapper.JsonMapper;
import lib.app.base.bean.UuidResponse;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.DebugLog;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.app.base.util.UuidUtil;
import lib.app.base.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch on view id serves every clickable view
 * wired in bindListeners. findViews must run before bindListeners, because the listeners attach to
 * the fields it fills.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView checkView;
    private TextView checkView2;
    private TextView phone10000View;
    private TextView phone10010View;
    private TextView phone10086View;
    /**
     * Only agreeBox gates login; agreeBox2 affects only the login button background.
     */
    private CheckBox agreeBox;
    private CheckBox agreeBox2;
    private ImageView codeClearIcon;
    private ImageView phoneClearIcon;
    private EditText codeEdit;
    private Button loginButton;
    private TextView explainView;
    private EditText phoneEdit;
    /**
     * Its text doubles as countdown state: a tap starts a request only while it shows the idle
     * label that the handler restores.
     */
    private TextView getMsgView;
    /**
     * Created in bindListeners and null until then; both network callbacks and the countdown post
     * to it.
     */
    private Handler timerHandler;
    /**
     * Seconds left on the SMS countdown; set back to 60 when a tick finds it at zero.
     */
    private int countdownSeconds = 60;

    /**
     * Checks agreement, then phone length 11, then code length 6, and shows only the first failing
     * toast. The code field is read into params and then cleared before the request, so each
     * attempt needs the code typed again.
     */
    private void login() {
        if (!this.agreeBox.isChecked()) {
            ToastUtil.show(this.context, "请先阅读并勾选查询协议");
        } else if (this.phoneEdit.getText().toString().length() != 11) {
            ToastUtil.show(this, "请填写手机号");
        } else if (this.codeEdit.getText().toString().length() != 6) {
            ToastUtil.show(this, "请填写验证码");
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("uuid", "");
                // params carries the phone number encoded by UuidUtil, while postForPhone also
                // receives the raw number.
                params.put("phone", UuidUtil.encode(this.phoneEdit.getText().toString()));
                params.put("verification", this.codeEdit.getText().toString());
                params.put("type", "01");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception x) {
                // If UuidUtil.encode throws, the broad catch lets the request go out with only the
                // fields put before the failure, here just the empty uuid.
                x.printStackTrace();
            }
            this.codeEdit.setText("");
            showProgress("加载中...");
            ApiManager.getInstance().postForPhone(this.phoneEdit.getText().toString(), ApiUrls.LOGIN, params, new ResponseCallback() {
                @Override
                public void onSuccess(String msg) {
                    DebugLog.log("登录返回报文" + msg);
                    Message message = Message.obtain();
                    try {
                        JSONObject responseJson = new JSONObject(msg);
                        // Status "1" counts as logged in: result is mapped to UuidResponse and its
                        // uuid saved before code is examined. Code "00" with a non-empty result
                        // opens ResultActivity; any other code opens NoResultActivity.
                        if (responseJson.has("status") && responseJson.getString("status").equals("1")) {
                            // getString throws when result is absent, which skips to the catch and
                            // leaves the user on this screen.
                            UuidResponse uuidResponse = JsonMapper.fromJson(responseJson.getString("result"), UuidResponse.class);
                            MyApplication.getInstance().setUuidResponse(uuidResponse);
                            SpUtil.put("uuid", uuidResponse.getUuid());
                            if (responseJson.has("code") && responseJson.getString("code").equals("00")) {
                                if (responseJson.has("result") && !responseJson.getString("result").equals("")) {
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this.context, ResultActivity.class);
                                    LoginActivity.this.startActivity(intent);
                                    LoginActivity.this.finish();
                                }
                            } else {
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this.context, NoResultActivity.class));
                                LoginActivity.this.finish();
                            }
                        } else {
                            // Any status other than "1" becomes a what-99 toast, using errorDesc
                            // when the body has it and a fixed text otherwise.
                            if (responseJson.has("errorDesc")) {
                                message.what = 99;
                                message.obj = responseJson.getString("errorDesc");
                            } else {
                                message.what = 99;
                                message.obj = "登录失败,请稍后重试";
                            }
                            LoginActivity.this.timerHandler.sendMessage(message);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Runs after the branches above and after a caught JSONException, so the
                    // spinner closes for both parsable and unparsable bodies.
                    LoginActivity.this.dismissProgress();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // The text from the transport layer is appended to a fixed prefix and shown as
                    // a toast through what 99.
                    Message msg = Message.obtain();
                    msg.what = 99;
                    msg.obj = "请求失败" + message;
                    LoginActivity.this.timerHandler.sendMessage(msg);
                    LoginActivity.this.dismissProgress();
                }
            });
        }
    }

    /**
     * Attaches every listener and creates timerHandler, so login and requestSmsCode can only be
     * reached after this has run. The no-argument Handler binds to the looper of the thread
     * running onCreate, the main thread, which lets handleMessage update views.
     */
    @SuppressLint({"HandlerLeak"})
    private void bindListeners() {
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The get-code label turns blue only with exactly 11 characters and no countdown
                // running; during a countdown the label is not idle, so it stays grey whatever is
                // typed.
                if (charSequence.length() == 11 && LoginActivity.this.getMsgView.getText().toString().equals("获取验证码")) {
                    LoginActivity.this.getMsgView.setTextColor(Color.parseColor("#007AFF"));
                } else {
                    LoginActivity.this.getMsgView.setTextColor(Color.parseColor("#b5b5be"));
                }
                // INVISIBLE hides the icon but keeps its layout space.
                LoginActivity.this.phoneClearIcon.setVisibility(charSequence.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Focus decides the clear icon here: leaving the field hides it even when text remains,
        // and typing shows it again through the watcher.
        this.phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && LoginActivity.this.phoneEdit.getText().toString().length() > 0) {
                LoginActivity.this.phoneClearIcon.setVisibility(View.VISIBLE);
            } else {
                LoginActivity.this.phoneClearIcon.setVisibility(View.INVISIBLE);
            }
        });
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LoginActivity.this.codeClearIcon.setVisibility(charSequence.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.codeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && LoginActivity.this.codeEdit.getText().toString().length() > 0) {
                LoginActivity.this.codeClearIcon.setVisibility(View.VISIBLE);
            } else {
                LoginActivity.this.codeClearIcon.setVisibility(View.INVISIBLE);
            }
        });
        // Both box listeners apply one rule: the button uses shape_login_btn_bg2 only while both
        // boxes are checked, so each listener reads the other box's state.
        this.agreeBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && LoginActivity.this.agreeBox2.isChecked()) {
                LoginActivity.this.loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg2);
            } else {
                LoginActivity.this.loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg);
            }
        });
        this.agreeBox2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && LoginActivity.this.agreeBox.isChecked()) {
                LoginActivity.this.loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg2);
            } else {
                LoginActivity.this.loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg);
            }
        });
        this.loginButton.setOnClickListener(this);
        this.getMsgView.setOnClickListener(this);
        this.codeClearIcon.setOnClickListener(this);
        this.phoneClearIcon.setOnClickListener(this);
        this.explainView.setOnClickListener(this);
        this.phone10010View.setOnClickListener(this);
        this.checkView.setOnClickListener(this);
        this.checkView2.setOnClickListener(this);
        this.phone10000View.setOnClickListener(this);
        this.phone10086View.setOnClickListener(this);
        // what 0: countdown tick of the SMS button, what 99: show obj as toast
        this.timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Each tick shows the remaining seconds, decrements, and schedules the
                        // next tick one second later. Starting from 60, the label shows 60 down to
                        // 1, and the 61st tick takes the reset branch below.
                        if (LoginActivity.this.countdownSeconds > 0) {
                            LoginActivity.this.getMsgView.setTextColor(Color.parseColor("#b5b5be"));
                            LoginActivity.this.getMsgView.setText(LoginActivity.this.countdownSeconds + "秒后重试");
                            LoginActivity.this.countdownSeconds--;
                            LoginActivity.this.timerHandler.sendEmptyMessageDelayed(0, 1000L);
                            return;
                        }
                        // Restoring the idle label re-enables requests in onClick, and the colour
                        // is chosen from the current phone length, as onTextChanged does.
                        LoginActivity.this.countdownSeconds = 60;
                        LoginActivity.this.getMsgView.setText("获取验证码");
                        if (LoginActivity.this.phoneEdit.getText().toString().length() == 11) {
                            LoginActivity.this.getMsgView.setTextColor(Color.parseColor("#007AFF"));
                            return;
                        } else {
                            LoginActivity.this.getMsgView.setTextColor(Color.parseColor("#b5b5be"));
                            return;
                        }
                    case 99:
                        ToastUtil.show(LoginActivity.this.context, (String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    private void initData() {
    }

    /**
     * Must run after setContentView(R.layout.activity_login); before that, findViewById finds none
     * of these ids.
     */
    private void findViews() {
        this.checkView = findViewById(R.id.txt_check);
        this.checkView2 = findViewById(R.id.txt_check2);
        this.getMsgView = findViewById(R.id.txt_getmsg);
        this.explainView = findViewById(R.id.txt_explain);
        this.agreeBox = findViewById(R.id.check_box);
        this.agreeBox2 = findViewById(R.id.check_box2);
        this.loginButton = findViewById(R.id.btn_login);
        this.phoneEdit = findViewById(R.id.edt_phone);
        this.codeEdit = findViewById(R.id.edt_code);
        this.codeClearIcon = findViewById(R.id.img_code_d);
        this.phoneClearIcon = findViewById(R.id.img_phone_d);
        this.phone10000View = findViewById(R.id.txt_10000);
        this.phone10010View = findViewById(R.id.txt_10010);
        this.phone10086View = findViewById(R.id.txt_10086);
    }

    /**
     * The countdown starts before the request is sent and is not cancelled on failure, so the
     * label stays locked for the full 60 seconds in either case.
     */
    private void requestSmsCode() {
        showProgress("正在发送短信验证码...");
        this.timerHandler.sendEmptyMessage(0);
        JSONObject params = new JSONObject();
        try {
            params.put("phone", UuidUtil.encode(this.phoneEdit.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception x) {
            x.printStackTrace();
        }
        ApiManager.getInstance().postForPhone(this.phoneEdit.getText().toString(), ApiUrls.SMS_CODE, params, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                DebugLog.log("短信验证码结果" + msg);
                Message message = Message.obtain();
                message.what = 99;
                try {
                    JSONObject responseJson = new JSONObject(msg);
                    // Success needs both status "1" and code "00"; anything else shows errorDesc
                    // or a fixed failure text. The what-99 message is sent and the spinner
                    // dismissed after parsing either way.
                    if (responseJson.has("status") && responseJson.getString("status").equals("1") && responseJson.has("code") && responseJson.getString("code").equals("00")) {
                        message.obj = "短信验证码发送成功";
                    } else {
                        message.obj = responseJson.has("errorDesc") ? responseJson.getString("errorDesc") : "短信发送失败,请稍后重试";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoginActivity.this.timerHandler.sendMessage(message);
                LoginActivity.this.dismissProgress();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Message msg = Message.obtain();
                msg.what = 99;
                msg.obj = "短信验证码发送失败" + message;
                // Shown through the same what-99 toast path as a server-side error, while the
                // countdown keeps running.
                LoginActivity.this.timerHandler.sendMessage(msg);
                LoginActivity.this.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                return;
            case R.id.img_code_d:
                this.codeEdit.setText("");
                this.codeClearIcon.setVisibility(View.INVISIBLE);
                return;
            case R.id.img_phone_d:
                this.phoneEdit.setText("");
                this.phoneClearIcon.setVisibility(View.INVISIBLE);
                return;
            case R.id.txt_10010:
                // Each service number is passed as a tel: URI because callPhone hands it to
                // Uri.parse for ACTION_CALL and strips the prefix only for display.
                callPhone("tel:10010");
                return;
            case R.id.txt_10000:
                callPhone("tel:10000");
                return;
            case R.id.txt_10086:
                callPhone("tel:10086");
                return;
            case R.id.txt_check:
                // Tapping the text beside a box toggles it, which fires the same checked listener
                // as tapping the box itself.
                this.agreeBox.setChecked(!this.agreeBox.isChecked());
                return;
            case R.id.txt_check2:
                this.agreeBox2.setChecked(!this.agreeBox2.isChecked());
                return;
            case R.id.txt_explain:
                // The page title and address are passed to WebViewActivity as the TITLE and URL
                // extras.
                Intent intent = new Intent();
                intent.putExtra("TITLE", "行程指南");
                intent.putExtra("URL", ServiceUrls.TRAVEL_GUIDE_URL);
                intent.setClass(this.context, WebViewActivity.class);
                startActivity(intent);
                return;
            case R.id.txt_getmsg:
                // Taps are ignored unless the number has 11 characters and the label is idle,
                // which blocks repeat requests while the countdown runs.
                if (this.phoneEdit.getText().toString().length() == 11 && this.getMsgView.getText().equals("获取验证码")) {
                    requestSmsCode();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // BaseActivity.onCreate already applied the style with false; calling again with true adds
        // the light-status-bar flag for this screen.
        setStatusBarStyle(this, true);
        findViews();
        bindListeners();
        initData();
        // A static flag in AppConfig, set each time this screen finishes building.
        AppConfig.deviceCheck = true;
    }
}
