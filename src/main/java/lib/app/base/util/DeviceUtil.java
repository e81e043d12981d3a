/*
 * Reads brand and maker from Build and shows a BrandDialog whose type number selects the tip: 0
 * for huaweiSetup, 1 for samsungSetup.
 */
package lib.app.base.util;

import android.app.Activity;
import android.os.Build;

import app.privacy.BrandDialog;

/**
 * Device brand checks and the vendor tips that ask the user to let the app run in the background.
 */
public class DeviceUtil {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static void huaweiSetup(Activity activity) {
        showTip(activity, 0);
    }

    public static void samsungSetup(Activity activity) {
        showTip(activity, 1);
    }

    private static void showTip(Activity activity, int type) {
        // The one-element array lets the click lambda refer to the dialog before its constructor
        // returns, so a tap dismisses it.
        BrandDialog[] dialog = new BrandDialog[1];
        dialog[0] = new BrandDialog(activity, v -> dialog[0].dismiss(), type);
        dialog[0].show();
    }
}
