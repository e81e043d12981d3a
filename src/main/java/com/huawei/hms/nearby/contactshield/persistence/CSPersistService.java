/*
 * Exposes the Contact Shield engine to bound clients through an IContactShieldService binder with
 * four calls: start, stop, get the stored PendingIntent, and query the running state. startContact
 * saves the caller's package to TaskStore, and stopContact clears it. When the service is created
 * again, onCreate reads that saved task and restarts the engine, so tracing continues after the
 * process is restarted.
 */
package com.huawei.hms.nearby.contactshield.persistence;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hms.nearby.contactshield.ContactShieldEngine;
import com.huawei.hms.contactshield.ErrorListener;
import com.huawei.hms.contactshield.IContactShieldService;
import com.huawei.hms.contactshield.Logger;
import com.huawei.hms.contactshield.PersistTask;
import com.huawei.hms.contactshield.ResultCallback;
import com.huawei.hms.contactshield.TaskExecutor;
import com.huawei.hms.contactshield.TaskStore;
import com.huawei.hms.contactshield.ContextHolder;

public class CSPersistService extends com.huawei.secure.android.common.activity.a_2 {
    public static final String TAG = "CSPersistService";

    /**
     * Adapts a client's ResultCallback to the engine's ErrorListener. It forwards each error to
     * the client, or only logs it if there is no callback.
     */
    public static class ErrorCallback implements ErrorListener {
        public ResultCallback callback;

        public ErrorCallback(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public void onError(int errorCode, String errorReason) {
            try {
                if (this.callback != null) {
                    this.callback.onResult(errorCode, errorReason);
                } else {
                    Logger.debug(CSPersistService.TAG, "errorCode=" + errorCode + ", errorReason=" + errorReason);
                }
            } catch (RemoteException e) {
                Logger.debug(CSPersistService.TAG, e.getMessage());
                this.callback = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is returned for every bind, but all of them act on the same
        // ContactShieldEngine singleton.
        return new IContactShieldService.Stub() {
            @Override
            public void startContact(String packageName, ResultCallback resultCallback, PendingIntent pendingIntent) {
                // The task is saved before the engine starts, so a restart in onCreate can find it
                // even if the process ends straight after this call.
                TaskStore.saveTask(packageName);
                ContactShieldEngine.getInstance().startEngine(packageName, new ErrorCallback(resultCallback));
                ContactShieldEngine.getInstance().setIntent(pendingIntent);
                Logger.debug(CSPersistService.TAG, Binder.getCallingUid() + " call startContact.");
            }

            @Override
            public void stopContact() {
                // Clearing the stored task means the next onCreate finds nothing and does not
                // restart the engine.
                TaskStore.clearTask();
                ContactShieldEngine.getInstance().stopEngine();
                ContactShieldEngine.getInstance().setIntent(null);
                Logger.debug(CSPersistService.TAG, Binder.getCallingUid() + " call stopContact.");
            }

            @Override
            public PendingIntent getContactIntent() {
                return ContactShieldEngine.getInstance().getIntent();
            }

            @Override
            public boolean isRunning() {
                boolean isRunning = ContactShieldEngine.getInstance().isRunning();
                Logger.debug(CSPersistService.TAG, Binder.getCallingUid() + " call isRunning, " + isRunning);
                return isRunning;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // The application is stored before the restore task is queued, which makes it available to
        // any code in that task that uses ContextHolder.
        ContextHolder.setApplication(getApplication());
        TaskExecutor.execute(TAG, new Runnable() {
            public final void run() {
                // Restore the task saved by the last startContact call, if any.
                PersistTask task = TaskStore.loadTask();
                if (task != null) {
                    // The client's ResultCallback is not saved, so errors from a restored engine
                    // can only be logged.
                    ContactShieldEngine.getInstance().startEngine(task.getPackageName(), new ErrorListener() {
                        @Override
                        public void onError(int errorCode, String errorReason) {
                            Logger.debug(TAG, "restore, errorCode=" + errorCode + ", errorReason=" + errorReason);
                        }
                    });
                    Logger.debug(TAG, "restore task " + task);
                } else {
                    Logger.debug(TAG, "not any task, just onCreate.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }
}
