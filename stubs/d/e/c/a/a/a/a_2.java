// Stand-in for the contact-shield SDK's "safe" broadcast receiver base: ignores a null intent and
// logs, instead of rethrowing, a RuntimeException from onReceiveMsg.
package d.e.c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class a_2 extends BroadcastReceiver {
    private static final String TAG = "SafeBroadcastReceiver";

    public abstract void onReceiveMsg(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            onReceiveMsg(context, intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "onReceiveMsg failed: " + e.getMessage());
        }
    }
}
