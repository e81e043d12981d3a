// Stand-in for the contact-shield SDK's remote result callback of IContactShieldService.startContact.
package com.huawei.hms.contactshield;

import android.os.RemoteException;

public interface ResultCallback {
    void onResult(int code, String msg) throws RemoteException;
}
