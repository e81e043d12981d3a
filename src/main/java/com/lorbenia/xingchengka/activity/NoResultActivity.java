/*
 * Shows the screen for a user who has no result yet, and from here either moves on to
 * ResultActivity or keeps watch for one. onCreate binds the views and click handlers, then runs
 * the startup work: it checks Bluetooth, asks the server whether a diagnosis exists, and runs the
 * manufacturer-specific device setup. A diagnosis of "1" reads the local records through d_4 and
 * posts them with uploadRecords. refreshData repeats the login call with the stored uuid; success
 * with code "00" opens ResultActivity with a colour status. Every other outcome goes through
 * messageHandler, which shows error toasts and runs the 10-second countdown that locks every
 * refresh path.
 */
package com.lorbenia.xingchengka.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;

import lib.json.mapper.JsonMapper;
import lib.app.base.config.AppConfig;
import lib.app.base.bean.DiagnosisResponse;
import lib.app.base.bean.TraceRecord;
import lib.app.base.bean.UuidResponse;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.DebugLog;
import lib.app.base.util.DeviceUtil;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.app.base.dialog.ExitDialog;

import io.elnonor.opentrace.a_2.d_4;
import io.elnonor.opentrace.ui.PeekActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无结果页面
 */
public class NoResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once in setupPopupWindow; showPopupMenu gives it new content views each time it
     * opens.
     */
    private PopupWindow popupWindow;
    private LinearLayout dataLayout, uploadLayout, helpLayout, colorRuleLayout, exitLayout, refreshLayout;
    private TextView privacyRulesText, serverRulesText, hotline10010Text, hotline10000Text, hotline10086Text;
    private Button refreshButton;
    private ImageView menuIcon;
    /**
     * Countdown value shown on the refresh button. The handler counts it down from 10 to 0 and
     * then resets it to 10.
     */
    private int retrySeconds = 10;//点击刷新的重试时间
    /**
     * The first onResume follows onCreate directly, so only later resumes, when the user comes
     * back to this screen, trigger a refresh.
     */
    private boolean skipNextResume = true; //跳过第一次Resume
    /**
     * Kept in a field so the upload callback can read the timestamp of the record it sent.
     */
    TraceRecord traceRecord = null; //待上传的蓝牙记录

    /**
     * Parses the record JSON, copies each entry of getRecords() into a JSONArray at the same
     * index, and posts it with the current uuid and type "01". Requires MyApplication to hold a
     * non-null UuidResponse.
     */
    private void uploadRecords(String resource) {
        traceRecord = JsonMapper.fromJson(resource, TraceRecord.class);
        //添加需要的Records
        JSONObject map = new JSONObject();
        JSONArray keyListArray = new JSONArray();
        for (int i = 0; i < traceRecord.getRecords().size(); i++) {
            try {
                keyListArray.put(i, traceRecord.getRecords().get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            map.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            map.put("type", "01");
            map.put("dataList", keyListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().post(ApiUrls.UPLOAD_URL, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                DebugLog.log("数据上传接口返回" + response);
                // Only a successful post passes the uploaded record's timestamp to d_4.a. A failed
                // post only logs.
                d_4.a(traceRecord.getTimestamp());
            }

            @Override
            public void onFailure(int code, String msg) {
                DebugLog.log("数据上传接口失败" + msg + code);
            }
        });
    }

    //联系后台刷新码
    private void refreshData() {
        //加载中
        JSONObject map = new JSONObject();
        try {
            map.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            map.put("phone", AppConfig.phone);
            map.put("verification", "");
            map.put("type", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.show(NoResultActivity.this, "正在刷新数据,请稍后...");
        ApiManager.getInstance().postWithUuid(MyApplication.getInstance().getUuidResponse().getUuid(), ApiUrls.LOGIN, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                DebugLog.log("登录返回报文" + response);
                // Message.obtain() returns a message whose what is 0. Unless a later branch sets
                // 99, the handler therefore treats it as the start of the countdown.
                Message message = Message.obtain();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && (jsonObject.getString("status").equals("1"))) {
                        if (jsonObject.has("code") && jsonObject.getString("code").equals("00")) {
                            // When status is "1" and code is "00" but result is missing or empty,
                            // nothing opens, and only the countdown message below is sent.
                            if (jsonObject.has("result") && !(jsonObject.getString("result").equals(""))) {
                                Intent intent = new Intent();
                                intent.setClass(context, ResultActivity.class);
                                UuidResponse uuidResponse = JsonMapper.fromJson(jsonObject.getString("result"), UuidResponse.class);
                                // Replaces the app-wide UuidResponse before leaving, so
                                // ResultActivity and later calls read the refreshed data.
                                MyApplication.getInstance().setUuidResponse(uuidResponse);
                                //判断颜色,跳转结果页面
                                if (uuidResponse.getColor().equals("green")) {
                                    intent.putExtra("status", 1);
                                } else if (uuidResponse.getColor().equals("yellow")) {
                                    intent.putExtra("status", 2);
                                } else {
                                    intent.putExtra("status", 3);
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        //刷新失败
                        if (jsonObject.has("errorDesc")) {
                            message.what = 99;
                            message.obj = jsonObject.getString("errorDesc");
                        } else {
                            message.what = 99;
                            message.obj = "刷新失败,请稍后重试";
                        }

                    }
                    // Reached with what 0 whenever status is "1", including right after the
                    // ResultActivity jump. With what 99 it carries the error text. A JSONException
                    // skips this line, so the user sees no message.
                    messageHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Message message = Message.obtain();
                message.what = 99;
                message.obj = "请求失败" + msg;
                messageHandler.sendMessage(message);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the one-time skip on the first resume. Each later resume refreshes only while
        // the button is not counting down.
        if (skipNextResume) {
            skipNextResume = false;
        } else if (refreshButton.getText().equals("刷新")) {
            // The same countdown lock as the refresh button, so only one countdown runs.
            refreshData();
        }
    }

    private void bindClickListeners() {
        hotline10010Text.setOnClickListener(this);
        hotline10000Text.setOnClickListener(this);
        hotline10086Text.setOnClickListener(this);

        menuIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        serverRulesText.setOnClickListener(this);
        privacyRulesText.setOnClickListener(this);
    }

    private void bindViews() {
        serverRulesText = findViewById(R.id.txt_server_rules);
        privacyRulesText = findViewById(R.id.txt_privacy_rules);
        menuIcon = findViewById(R.id.ivMenu);

        refreshButton = findViewById(R.id.btn_refresh);
        //常用号码Text
        hotline10000Text = findViewById(R.id.txt_10000);
        hotline10010Text = findViewById(R.id.txt_10010);
        hotline10086Text = findViewById(R.id.txt_10086);
    }

    //判断是否有检测结果
    private void loadDiagnosis() {
        JSONObject map = new JSONObject();
        try {
            map.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            map.put("type", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().post(ApiUrls.DIAGNOSIS, map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                DiagnosisResponse diagnosisResponse = JsonMapper.fromJson(response, DiagnosisResponse.class);
                if (diagnosisResponse.getStatus().equals("1")) {
                    if (diagnosisResponse.getResult().getDiagnosis().equals("1")) {
                        // On diagnosis "1", d_4.a hands back the stored records as a string. Only
                        // a string longer than 40 characters is passed to uploadRecords.
                        d_4.a(records -> {
                            DebugLog.log("取出蓝牙结果" + records);
                            if (records.length() > 40) {
                                uploadRecords(records);
                            }
                        }); //diagnosis等于1，提取本地蓝牙记录，并上传
                    } else {
                        // Any diagnosis other than "1" calls d_4.a with 30 instead of uploading.
                        d_4.a(30);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    //配置菜单
    private void showPopupMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        popupWindow.setContentView(view);
        //定义宽度
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //将PopupWindow背景定义为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击PopupWindow以外位置消失
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchors the menu below the menu icon, shifted 250 pixels to the left.
        popupWindow.showAsDropDown(menuIcon, -250, 0);

        dataLayout = popupWindow.getContentView().findViewById(R.id.llayout_data);
        helpLayout = popupWindow.getContentView().findViewById(R.id.llayout_help);
        exitLayout = popupWindow.getContentView().findViewById(R.id.llayout_exit);
        refreshLayout = popupWindow.getContentView().findViewById(R.id.llayout_refresh);
        uploadLayout = popupWindow.getContentView().findViewById(R.id.llayout_upload);
        colorRuleLayout = popupWindow.getContentView().findViewById(R.id.llayout_color_rule);

        // The data entry, which opens PeekActivity, is visible only when AppConfig.debug is set.
        if (AppConfig.debug) {
            dataLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.GONE);
        }

        dataLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        colorRuleLayout.setOnClickListener(this);
    }

    private ExitDialog exitDialog;
    /**
     * Creates the PopupWindow used by showPopupMenu, then runs the startup work: the Bluetooth
     * check, the diagnosis query and, when AppConfig.deviceCheck is set, the manufacturer setup.
     * OneKeyLoginActivity sets that flag to true in its onCreate.
     */
    private void setupPopupWindow() {
        popupWindow = new PopupWindow(this);
        checkBluetooth();

        loadDiagnosis();
        if (AppConfig.deviceCheck) {
            // The manufacturer names must match exactly, including case, such as "HUAWEI" and
            // "samsung". Any other maker gets no extra setup.
            if (DeviceUtil.getManufacturer().equals("HUAWEI")) {
                DeviceUtil.huaweiSetup(this);
            }
            if (DeviceUtil.getManufacturer().equals("samsung")) {
                DeviceUtil.samsungSetup(this);
            }
        }
    }

    /**
     * A Handler made with the no-argument constructor at field initialisation uses the main-thread
     * looper, so view updates here run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick with time left shows, for example, "10秒后重试", decrements the
                    // counter to 9 and posts itself again after 1000 ms. After 11 ticks, about 10
                    // seconds, the button reads "刷新" again.
                    if (retrySeconds > 0) {
                        refreshButton.setTextColor(Color.parseColor("#b5b5be"));
                        refreshButton.setText(retrySeconds + "秒后重试");
                        refreshButton.setBackgroundResource(R.drawable.shape_refresh_btn_bg2);
                        retrySeconds--;
                        messageHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        refreshButton.setBackgroundResource(R.drawable.shape_refresh_btn_bg);
                        retrySeconds = 10;
                        refreshButton.setText("刷新");
                        refreshButton.setTextColor(Color.BLACK);
                    }
                    break;
                case 99:
                    // Shows the error text that refreshData placed in obj.
                    ToastUtil.show(context, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * When there is no Bluetooth adapter (null), nothing happens, with no toast and no uuid passed
     * on.
     */
    private void checkBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //打开蓝牙获取到客户唯一ID。
        if (bluetoothAdapter != null) {
            // Only when enable() returns true is the current uuid passed to d_4.a. A false result
            // shows a warning instead.
            if (bluetoothAdapter.enable()) {
                //设置UUID
                d_4.a(MyApplication.getInstance().getUuidResponse().getUuid());
            } else {
                ToastUtil.show(context, "您未打开蓝牙，部分功能将无法正常使用");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_refresh:
                if (refreshButton.getText().equals("刷新")) {
                    refreshData();
                }
                break;
            // tvExit and tvCancel come from ExitDialog, which gets this activity as its
            // click listener.
            case R.id.tvExit:
                // Clears the phone, the uuid, the app-wide UuidResponse and the stored "uuid"
                // before signing in again. From then on, getUuidResponse() returns null until a
                // new login stores one.
                exitDialog.dismiss();
                AppConfig.phone = "";
                AppConfig.uuid = "";
                MyApplication.getInstance().setUuidResponse(null);
                SpUtil.remove("uuid");
                int operator = getOperatorType();
                // A non-negative operator type calls autoLogin. Any other value opens
                // LoginActivity and closes this screen.
                if (operator >= 0) {
                    autoLogin(this);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
                break;
            // tvExit and tvCancel can only be clicked once exitDialog has been created by the exit
            // menu entry.
            case R.id.tvCancel:
                exitDialog.dismiss();
                break;
            case R.id.txt_server_rules:
                intent.putExtra("TITLE", "服务协议");
                intent.putExtra("URL", ServiceUrls.SERVICE_URL);
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMenu:
                showPopupMenu();
                break;

            case R.id.llayout_data:
                popupWindow.dismiss();
                startActivity(new Intent(context, PeekActivity.class));
                break;

            case R.id.llayout_upload:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("仅新冠肺炎确诊/疑似患者有权限上传数据");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", null);
                builder.create().show();
                popupWindow.dismiss();
                break;
            case R.id.llayout_color_rule:
                popupWindow.dismiss();
                intent.putExtra("TITLE", "色卡规则");
                intent.putExtra("URL", ServiceUrls.COLOR_RULE_URL);
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.llayout_help:
                popupWindow.dismiss();
                intent.putExtra("TITLE", "行程指南");
                intent.putExtra("URL", ServiceUrls.TRAVEL_GUIDE_URL);
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.llayout_exit:
                popupWindow.dismiss();
                exitDialog = new ExitDialog(NoResultActivity.this, this);
                exitDialog.setCancelable(true);
                exitDialog.show();
                break;
            // Same countdown check as the refresh button, so the menu cannot start a second
            // request.
            case R.id.llayout_refresh:
                popupWindow.dismiss();
                if (refreshButton.getText().equals("刷新")) {
                    refreshData();
                }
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

            case R.id.txt_privacy_rules:
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", ServiceUrls.PRIVACY_URL);
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_result);
        bindViews();
        bindClickListeners();
        // Must run after bindViews, because the startup work can show toasts and later code reads
        // the bound views.
        setupPopupWindow();
    }

}
