// Stand-in for the contact-shield SDK's application holder: keeps the Application handed over by
// NearbyInstaller or CSPersistService.
package com.huawei.hms.contactshield;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public final class ContextHolder {
    private static volatile Application application;

    private ContextHolder() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Returns the application that was set, or the process's current application when none was.
     */
    public static Context getContext() {
        Application app = application;
        return app != null ? app : ActivityThread.currentApplication();
    }
}
