/*
 * Builds ContactShieldEngine instances. Each public overload calls g4.a(), rejects a null
 * argument, and passes the argument with a new k3 to the matching a method. That method repeats
 * the checks and returns a new j3 built from both. Nothing is cached, so every call returns a
 * separate engine.
 */
package com.huawei.hms.contactshield;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.common.internal.Preconditions;

/**
 * Entry class of Contact Shield
 *
 */
public final class ContactShield {
    /**
     * Creates an instance of Contact Shield.
     *
     * @param context the context
     */
    public static ContactShieldEngine getContactShieldEngine(Context context) {
        g4.a();
        Preconditions.checkNotNull(context, "Context must not be null");
        return a(context, new k3());
    }

    /**
     * Creates an instance of Contact Shield.
     *
     * @param activity the activity
     */
    public static ContactShieldEngine getContactShieldEngine(Activity activity) {
        g4.a();
        Preconditions.checkNotNull(activity, "Activity must not be null");
        return a(activity, new k3());
    }

    /**
     * Because this overload keeps the Activity type, j3 receives the Activity itself and not a
     * plain Context.
     */
    public static ContactShieldEngine a(Activity activity, k3 option) {
        g4.a();
        Preconditions.checkNotNull(activity, "Activity must not be null");
        Preconditions.checkNotNull(option, "EngineOption must not be null");
        return new j3(activity, option);
    }

    public static ContactShieldEngine a(Context context, k3 option) {
        g4.a();
        Preconditions.checkNotNull(context, "Context must not be null");
        Preconditions.checkNotNull(option, "EngineOption must not be null");
        return new j3(context, option);
    }
}
