/*
 * Listens for the Contact Shield period-timeout broadcast and forwards it to the shared
 * ContactShieldEngine's onPeriodTimeout. Any other action is ignored. Because of the base class,
 * this work runs in a TaskExecutor task rather than inside the receive call.
 */
package com.huawei.hms.nearby.contactshield.persistence;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.contactshield.Logger;
import com.huawei.hms.nearby.contactshield.ContactShieldEngine;
import com.huawei.hms.nearby.common.internal.SuperSafeBroadcastReceiver;

public class CSPersistMonitor extends SuperSafeBroadcastReceiver {
    @Override
    public void handleIntent(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.nearby.CONTACT_SHIELD_PERIOD_TIMEOUT")) {
            Logger.debug("CSPersistMonitor", "ContactShield period timeout");
            ContactShieldEngine.getInstance().onPeriodTimeout();
        }
    }
}
