package com.lorbenia.xingchengka.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;
import com.lorbenia.xingchengka.application.MyApplication;
import com.bumptech.glide.Glide;

import io.elnonor.opentrace.a_2.d_4;
import io.elnonor.opentrace.ui.PeekActivity;

import lib.app.base.bean.DiagnosisResponse;
import lib.app.base.bean.TraceRecord;
import lib.app.base.bean.UuidResponse;
import lib.app.base.config.AppConfig;
import lib.app.base.dialog.ExitDialog;
import lib.app.base.net.ApiManager;
import lib.app.base.net.ApiUrls;
import lib.app.base.net.ResponseCallback;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.DebugLog;
import lib.app.base.util.DeviceUtil;
import lib.app.base.util.SpUtil;
import lib.app.base.util.ToastUtil;
import lib.json.mapper.JsonMapper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipsText;
    private TextView contactText;
    private LinearLayout contactLayout;
    private ImageView menuImage;
    private TextView timeText;
    private TextView citiesText;
    private TextView phoneText;
    private ImageView topBgImage;
    private ImageView centerImage;
    private TextView serverRulesText;
    private TextView privacyRulesText;
    private LinearLayout scrollContainer;
    private TextView hotline10000Text;
    private TextView hotline10086Text;
    private TextView hotline10010Text;
    private ExitDialog exitDialog;
    private PopupWindow menuPopup;
    private LinearLayout helpLayout;
    private LinearLayout exitLayout;
    private LinearLayout refreshLayout;
    private LinearLayout uploadLayout;
    private LinearLayout colorRuleLayout;
    private LinearLayout dataLayout;

    // 数据刷新后重新展示结果
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This redraws from the response the application currently holds. The message content
            // is not used.
            showResult(MyApplication.getInstance().getUuidResponse());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_page);
        findViews();
        initListeners();
        // The application must already hold a UuidResponse here. showResult reads its color, time,
        // phone and message without checks.
        showResult(MyApplication.getInstance().getUuidResponse());
        showVendorTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from any other screen (web page, dialer, popup target) sends a new login
        // request and shows the spinner.
        refreshData();
    }

    private void showResult(UuidResponse uuidResponse) {
        // Only "green", "yellow" and "red" map to types 1–3. Any other color falls through to type
        // 4, which shows the contact period.
        if (uuidResponse.getColor().equals("green")) {
            tipsText.setText("结果包含您在前14天内到访的国家(地区)与停留4小时以上的国内城市\n色卡仅对到访地作提醒，不关联健康状况");
            showButton(1);
        } else if (uuidResponse.getColor().equals("yellow")) {
            tipsText.setText("结果包含您在前14天内到访的国家(地区)与停留4小时以上的国内城市\n色卡仅对到访地作提醒，不关联健康状况");
            showButton(2);
        } else if (uuidResponse.getColor().equals("red")) {
            showButton(3);
            // Red shows the tips without the line saying the card is only a reminder.
            tipsText.setText("结果包含您在前14天内到访的国家(地区)与停留4小时以上的国内城市");
        } else {
            tipsText.setText("您可能与确诊患者有过密切接触，请联系所在地医疗机构进行核酸检测\n结果包含您在前14天内到访的国家（地区）与停留4小时以上的国内城市\n色卡仅做提醒，不关联健康状况");
            showButton(4);
        }
        timeText.setText("更新于：" + uuidResponse.getTime());
        phoneText.setText(uuidResponse.getPhone() + "的动态行程卡");
        showTravelRoutes(uuidResponse.getMessage());
        // showResult runs on every refresh, so the diagnosis request and Bluetooth enabling repeat
        // each time.
        requestDiagnosis();
        enableBluetooth();
    }

    private void showButton(int type) {
        // Hidden first so that a refresh from type 4 to another type removes the contact row. Only
        // type 4 shows it again.
        contactLayout.setVisibility(View.GONE);
        if (type == 1) {
            scrollContainer.setBackgroundColor(Color.parseColor("#33A569"));
            topBgImage.setImageResource(R.mipmap.withtext);
            Glide.with(this).load(R.mipmap.gif_green).asGif().into(centerImage);
        } else if (type == 2) {
            scrollContainer.setBackgroundColor(Color.parseColor("#F7B92C"));
            topBgImage.setImageResource(R.mipmap.yellow_top_bg);
            Glide.with(this).load(R.mipmap.gif_yellow).asGif().into(centerImage);
        } else if (type == 3) {
            scrollContainer.setBackgroundColor(Color.parseColor("#E43D1A"));
            topBgImage.setImageResource(R.mipmap.img_red);
            Glide.with(this).load(R.mipmap.gif_red).asGif().into(centerImage);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
            StringBuffer contactTimeBuilder = new StringBuffer();
            contactTimeBuilder.append("您与患者接触时间段：")
                    .append("<font color = '#000000'>" + MyApplication.getInstance().getUuidResponse().getContact() + "</font>");
            contactText.setText(Html.fromHtml(contactTimeBuilder.toString()));
            scrollContainer.setBackgroundColor(Color.parseColor("#FE8916"));
            topBgImage.setImageResource(R.mipmap.img_orange);
            Glide.with(this).load(R.mipmap.gif_orange).asGif().into(centerImage);
        }
    }

    private void showTravelRoutes(String routes) {
        // Server routes mark red spans with <redB>…<redE>. They become red font tags before
        // splitting on commas. For example, "北京,<redB>武汉<redE>" gives a black "北京", a black comma,
        // and the red "武汉" segment as it is.
        String markedRoutes = routes.replaceAll("<redB>", "<font color = '#FF0000'>").replaceAll("<redE>", "</font>");
        String[] cities = markedRoutes.split(",");
        StringBuffer citiesBuilder = new StringBuffer();
        citiesBuilder.append("您于前14天内到达或途径：");
        for (int i = 0; i < cities.length; i++) {
            if (i != 0) {
                citiesBuilder.append("<font color = '#000000'>" + "," + "</font>");
            }
            // A segment that already holds a tag is appended raw, so no black font wraps it and
            // hides its red. A red span that covers several cities stays open across the black
            // commas inserted between them.
            if (cities[i].contains("<")) {
                citiesBuilder.append(cities[i]);
            } else {
                citiesBuilder.append("<font color = '#000000'>" + cities[i] + "</font>");
            }
        }
        citiesText.setText(Html.fromHtml(citiesBuilder.toString()));
    }

    private void showVendorTip() {
        // 第一次进来 并且为三星设备
        if (AppConfig.deviceCheck) {
            AppConfig.deviceCheck = false;
            if (DeviceUtil.getBrand().equals("samsung")) {
                DeviceUtil.samsungSetup(this);
            }
        }
    }

    /**
     * 上传蓝牙记录数据
     *
     * @param data 蓝牙记录数据（JSON）
     */
    private void uploadTraceData(String data) {
        TraceRecord traceRecord = JsonMapper.fromJson(data, TraceRecord.class);
        JSONObject params = new JSONObject();
        JSONArray dataList = new JSONArray();
        // Records are copied by index. A record that fails to convert is logged and skipped, and
        // the loop goes on.
        for (int i = 0; i < traceRecord.getRecords().size(); i++) {
            try {
                dataList.put(i, traceRecord.getRecords().get(i));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        try {
            params.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            params.put("type", "01");
            params.put("dataList", dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().post(ApiUrls.UPLOAD_URL, params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String desc) {
                DebugLog.log("数据上传接口失败" + desc + errorCode);
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("数据上传接口返回" + response);
                // The timestamp comes from the batch this request sent.
                d_4.a(traceRecord.getTimestamp());
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        JSONObject params = new JSONObject();
        try {
            params.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            params.put("phone", AppConfig.phone);
            params.put("verification", "");
            params.put("type", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress("加载中...");
        ApiManager.getInstance().post(ApiUrls.LOGIN, params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String desc) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("登录返回报文" + response);
                Message msg = Message.obtain();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getString("status").equals("1")) {
                        if (json.has("code") && json.getString("code").equals("00")) {
                            // All three checks must pass before the cached response is replaced.
                            // The redraw is posted to messageHandler so that showResult runs on
                            // the thread that created the handler.
                            if (json.has("result") && !json.getString("result").equals("")) {
                                UuidResponse uuidResponse = JsonMapper.fromJson(json.getString("result"), UuidResponse.class);
                                MyApplication.getInstance().setUuidResponse(uuidResponse);
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            // This is reached when status is "1" but code is not "00". It opens
                            // the no-result screen in place of this one.
                            startActivity(new Intent(context, NoResultActivity.class));
                            finish();
                        }

                    } else {
                        if (json.has("errorDesc")) {
                            DebugLog.log("errorDesc" + json.getString("errorDesc"));
                        } else {
                            DebugLog.log("刷新失败,请稍后重试");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog is dismissed on every success path, including after a JSON
                // parse error, because the catch does not return.
                dismissProgress();
            }
        });
    }


    private void initListeners() {
        menuImage.setOnClickListener(this);
        hotline10010Text.setOnClickListener(this);
        hotline10000Text.setOnClickListener(this);
        hotline10086Text.setOnClickListener(this);
        serverRulesText.setOnClickListener(this);
        privacyRulesText.setOnClickListener(this);

        // The popup is created once here. Its content is set each time the menu opens.
        menuPopup = new PopupWindow(this);
    }

    private void findViews() {
        contactLayout = findViewById(R.id.ll_contact);
        contactText = findViewById(R.id.txt_contact);
        serverRulesText = findViewById(R.id.txt_server_rules);
        privacyRulesText = findViewById(R.id.txt_privacy_rules);

        timeText = findViewById(R.id.txt_time);
        citiesText = findViewById(R.id.txt_citys);
        scrollContainer = findViewById(R.id.scrollView);
        topBgImage = findViewById(R.id.iv_top_bg);
        centerImage = findViewById(R.id.iv_center_img);
        hotline10000Text = findViewById(R.id.txt_10000);
        hotline10010Text = findViewById(R.id.txt_10010);
        hotline10086Text = findViewById(R.id.txt_10086);
        menuImage = findViewById(R.id.ivMenu);
        phoneText = findViewById(R.id.txt_phone);
        tipsText = findViewById(R.id.txt_tips);
    }

    /**
     * 确诊请求
     */
    private void requestDiagnosis() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("uuid", MyApplication.getInstance().getUuidResponse().getUuid());
            dataJson.put("type", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().post(ApiUrls.DIAGNOSIS, dataJson, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("确诊请求结果" + response);
                DiagnosisResponse diagnosisResponse = JsonMapper.fromJson(response, DiagnosisResponse.class);
                // Only status "1" is acted on. Any other status, and any failure, leaves tracing
                // unchanged.
                if (diagnosisResponse.getStatus().equals("1")) {
                    if (diagnosisResponse.getResult().getDiagnosis().equals("1")) {
                        d_4.a(data -> {
                            DebugLog.log("蓝牙数据" + data);
                            // Payloads of 40 characters or fewer are only logged and never
                            // uploaded.
                            if (data.length() > 40) {
                                uploadTraceData(data);
                            }
                        });
                    } else {
                        d_4.a(30);
                    }
                }
            }
        });
    }

    private void showMenuPopup() {
        // The menu layout is inflated again on every open, so the row fields and their listeners
        // always refer to the newest rows.
        menuPopup.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_menu, null));
        //设置宽和高
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //点击外部popueWindow消失
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // The offset is in pixels: the popup is shifted 250 px left of the menu icon's left edge.
        menuPopup.showAsDropDown(menuImage, -250, 0);
        helpLayout = menuPopup.getContentView().findViewById(R.id.llayout_help);
        exitLayout = menuPopup.getContentView().findViewById(R.id.llayout_exit);
        refreshLayout = menuPopup.getContentView().findViewById(R.id.llayout_refresh);
        uploadLayout = menuPopup.getContentView().findViewById(R.id.llayout_upload);
        colorRuleLayout = menuPopup.getContentView().findViewById(R.id.llayout_color_rule);
        dataLayout = menuPopup.getContentView().findViewById(R.id.llayout_data);
        // The data viewer entry is shown only in debug builds.
        if (AppConfig.debug) {
            dataLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.GONE);
        }
        colorRuleLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
    }

    private void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // On devices with no Bluetooth adapter nothing happens, and no toast is shown.
        if (adapter != null) {
            // enable() turns the adapter on without asking the user. It returns true once start-up
            // has begun or the adapter is already on, so the next call can run before the radio is
            // ready.
            if (adapter.enable()) {
                // Bluetooth was successfully enabled!
                DebugLog.log("开启普通蓝牙交互。。。。。。。。");
                d_4.a(MyApplication.getInstance().getUuidResponse().getUuid());
            } else {
                // Bluetooth was not enabled.
                ToastUtil.show(context, "您未打开蓝牙，部分功能将无法正常使用");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cases that return handle everything themselves. The rest leave an intent here, which is
        // started at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.txt_server_rules:
                intent = new Intent();
                intent.putExtra("TITLE", "服务协议");
                intent.putExtra("URL", ServiceUrls.SERVICE_URL);
                intent.setClass(this, WebViewActivity.class);
                break;
            case R.id.txt_privacy_rules:
                intent = new Intent();
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", ServiceUrls.PRIVACY_URL);
                intent.setClass(this, WebViewActivity.class);
                break;
            case R.id.txt_10010:
                callPhone("tel:10010");
                break;
            case R.id.txt_10000:
                callPhone("tel:10000");
                break;
            case R.id.txt_10086:
                callPhone("tel:10086");
                break;
            case R.id.llayout_help:
                menuPopup.dismiss();
                intent = new Intent();
                intent.putExtra("TITLE", "行程指南");
                intent.putExtra("URL", ServiceUrls.TRAVEL_GUIDE_URL);
                intent.setClass(this, WebViewActivity.class);
                break;
            case R.id.llayout_exit:
                menuPopup.dismiss();
                exitDialog = new ExitDialog(this, this);
                exitDialog.setCancelable(true);
                exitDialog.show();
                return;
            // tvCancel and tvExit belong to ExitDialog, which received this activity as its click
            // listener.
            case R.id.tvCancel:
                exitDialog.dismiss();
                return;
            case R.id.tvExit:
                exitDialog.dismiss();
                // Login state and the stored uuid are cleared before choosing how to log in again.
                AppConfig.phone = "";
                AppConfig.token = "";
                MyApplication.getInstance().setUuidResponse(null);
                SpUtil.remove("uuid");
                // Only this branch finishes the activity. The auto-login path leaves it to
                // autoLogin.
                if (getOperatorType() >= 0) {
                    autoLogin(this);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
                break;
            case R.id.llayout_upload:
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("仅新冠肺炎确诊/疑似患者有权限上传数据");
                dialog.setTitle("提示");
                dialog.setPositiveButton("确定", null);
                dialog.create().show();
                // The upload entry only shows a notice. Actual uploads start from
                // requestDiagnosis.
                menuPopup.dismiss();
                return;
            case R.id.llayout_refresh:
                refreshData();
                menuPopup.dismiss();
                return;
            case R.id.llayout_data:
                menuPopup.dismiss();
                intent = new Intent(context, PeekActivity.class);
                break;
            case R.id.llayout_color_rule:
                menuPopup.dismiss();
                intent = new Intent();
                intent.putExtra("TITLE", "色卡规则");
                intent.putExtra("URL", ServiceUrls.COLOR_RULE_URL);
                intent.setClass(context, WebViewActivity.class);
                break;
            case R.id.ivMenu:
                showMenuPopup();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


}
