/*
 * Broadcast receiver for Bluetooth state changes: it reads the new state from the intent extra and
 * switches the notification, passing false for off and true for on.
 */
package lib.app.base.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.contactshield.HMS_Utils;

/**
 * Follows the Bluetooth state: off posts the warning notification, on the running one.
 */
public class BleListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With ERROR as the default, an intent without the extra matches neither branch; the
        // turning-on and turning-off states are ignored as well.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            HMS_Utils.getInstance().setNotification(false);
        } else if (state == BluetoothAdapter.STATE_ON) {
            HMS_Utils.getInstance().setNotification(true);
        }
    }
}
