package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

/**
 * Part of the stand-ins for the carriers' one-key sign-in SDKs, which can't be had: reads the
 * SIM's line number and turns it into the access code that the backend stand-in turns back into
 * that number. Answers are posted to the main thread, as the SDKs call back later.
 */
public final class CarrierNumber {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CarrierNumber() {
    }

    /** The access code for the SIM's number, or null when the device has no number. */
    @SuppressWarnings("MissingPermission")
    public static String accessCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = manager == null ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null || number.isEmpty()) {
            return null;
        }
        return Base64.encodeToString(number.getBytes(), Base64.NO_WRAP);
    }

    public static String masked(Context context) {
        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return number.length() < 11 ? number : number.substring(0, 3) + "****" + number.substring(7);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
