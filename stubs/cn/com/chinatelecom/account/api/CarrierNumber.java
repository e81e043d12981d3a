/*
 * A missing number and a SecurityException both count as no number. The code is the number's bytes
 * in Base64 without line breaks, and masked hides the fourth to seventh characters.
 */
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

    /** The SIM's line number, or null when the device has none or may not read it. */
    @SuppressWarnings("MissingPermission")
    private static String number(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = manager == null ? null : manager.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The access code for the SIM's number, or null when the device has no number. */
    public static String accessCode(Context context) {
        String number = number(context);
        return number == null ? null : Base64.encodeToString(number.getBytes(), Base64.NO_WRAP);
    }

    /** The SIM's number with its middle digits hidden; call only when accessCode gave a code. */
    public static String masked(Context context) {
        String number = number(context);
        return number.length() < 11 ? number : number.substring(0, 3) + "****" + number.substring(7);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
