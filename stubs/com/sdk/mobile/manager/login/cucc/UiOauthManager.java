package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import cn.com.chinatelecom.account.api.CarrierNumber;
import com.sdk.base.api.CallBack;

/**
 * Stand-in for China Unicom's one-key sign-in SDK (a sign-in service, not rebuilt): success with
 * {"accessCode", "fakeMobile"} made from the SIM's number, onFailed when the device has none.
 */
public class UiOauthManager {
    private final Context context;

    private UiOauthManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UiOauthManager getInstance(Context context) {
        return new UiOauthManager(context);
    }

    public void login(int timeoutSeconds, CallBack<Object> callBack) {
        String code = CarrierNumber.accessCode(context);
        if (code == null) {
            CarrierNumber.post(() -> callBack.onFailed(1, 101, "no SIM number", "{}"));
            return;
        }
        String data = "{\"accessCode\":\"" + code + "\",\"fakeMobile\":\"" + CarrierNumber.masked(context) + "\"}";
        CarrierNumber.post(() -> callBack.onSuccess(0, "success", 0, data, data));
    }
}
