package com.leadeon.number;

import android.content.Context;

import cn.com.chinatelecom.account.api.CarrierNumber;

/**
 * Stand-in for China Mobile's one-key sign-in SDK (a sign-in service, not rebuilt): code "0000"
 * with a token made from the SIM's number, "0002" when the device has no number.
 */
public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private String channel;

    public interface TokenListener {
        void onResult(String code, String token);
    }

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void getToken(Context context, TokenListener listener) {
        String token = CarrierNumber.accessCode(context);
        CarrierNumber.post(() -> {
            if (token == null) {
                listener.onResult("0002", "");
            } else {
                listener.onResult("0000", token);
            }
        });
    }
}
