/*
 * A ContentProvider that the platform creates while the app starts, used only so that onCreate can
 * hand the Application to ContextHolder for the SDK. Every data method (query, getType, insert,
 * delete, update) does nothing and returns null or 0.
 */
package com.huawei.hms.contactshield.framework.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.hms.contactshield.ContextHolder;
import com.huawei.hms.contactshield.Logger;

/**
 * ContentProvider component, used to hand the application to the SDK at startup.
 *
 */
public class NearbyInstaller extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Only an actual Application instance is passed on; any other context type is just logged,
        // and the SDK gets no application.
        Context context = getContext().getApplicationContext();
        if (context instanceof Application) {
            Logger.info("NearbyInstaller", "setApplication for ContactShield Sdk.");
            ContextHolder.setApplication((Application) context);
        } else {
            Logger.info("NearbyInstaller", "setApplication failed.");
        }
        // Returns true in both branches, so the provider loads even when the handover fails.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is served through this provider.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,String[] selectionArgs) {
        return 0;
    }
}
