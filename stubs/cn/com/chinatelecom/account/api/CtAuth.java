/*
 * The config argument is unused. Result 0 carries the access code and a gwAuth built from
 * nanoTime, -8100 means no number, and the listener runs later on the main thread.
 */
package cn.com.chinatelecom.account.api;

import android.app.ActivityThread;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Telecom's one-key sign-in SDK (a sign-in service, not rebuilt): the
 * pre-login answers, as JSON text, with an access code made from the SIM's number, or a failure
 * when the device has none.
 */
public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    public interface ResultListener {
        void onResult(String response);
    }

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void requestPreLogin(Object config, ResultListener listener) {
        Context context = ActivityThread.currentApplication();
        String code = CarrierNumber.accessCode(context);
        JSONObject response = new JSONObject();
        try {
            if (code == null) {
                response.put("result", -8100);
                response.put("msg", "no SIM number");
            } else {
                JSONObject data = new JSONObject();
                data.put("accessCode", code);
                data.put("gwAuth", Long.toHexString(System.nanoTime()));
                response.put("result", 0);
                response.put("msg", "success");
                response.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CarrierNumber.post(() -> listener.onResult(response.toString()));
    }
}
