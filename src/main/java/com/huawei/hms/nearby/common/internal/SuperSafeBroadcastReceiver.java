/*
 * Runs each received broadcast off the receive call by wrapping it in a task for TaskExecutor,
 * which later calls the subclass's handleIntent with the same context and intent. Because
 * onReceiveMsg is final, every subclass receives broadcasts only through this path.
 */
package com.huawei.hms.nearby.common.internal;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.contactshield.TaskExecutor;

import d.e.c.a.a.a.a_2;

public abstract class SuperSafeBroadcastReceiver extends a_2 {
    private void dispatchReceive(final Context context, final Intent intent) {
        handleIntent(context, intent);
    }

    public abstract void handleIntent(Context context, Intent intent);

    @Override
    public final void onReceiveMsg(final Context context, final Intent intent) {
        TaskExecutor.execute(new Runnable() {
            public final void run() {
                SuperSafeBroadcastReceiver.this.dispatchReceive(context, intent);
            }
        });
    }
}
