// Stand-in for the contact-shield SDK's persist service interface (served by CSPersistService).
// In-process only: the Stub is a plain Binder with no transact marshalling.
package com.huawei.hms.contactshield;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IContactShieldService {
    void startContact(String pkg, ResultCallback cb, PendingIntent intent) throws RemoteException;

    void stopContact() throws RemoteException;

    PendingIntent getContactIntent() throws RemoteException;

    boolean isRunning() throws RemoteException;

    public static abstract class Stub extends Binder implements IContactShieldService {
        /**
         * Returns the service when the binder is a local Stub, otherwise null.
         */
        public static IContactShieldService asInterface(IBinder binder) {
            return binder instanceof IContactShieldService ? (IContactShieldService) binder : null;
        }
    }
}
