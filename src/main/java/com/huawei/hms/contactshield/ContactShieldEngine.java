package com.huawei.hms.contactshield;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;

import java.io.File;
import java.util.List;

/**
 * Interface of Contact Shield
 *
 */
public abstract class ContactShieldEngine {
    /**
     * Action of a contact check that found no contact.
     */
    public static final String ACTION_ON_NO_CONTACT = "com.huawei.hms.contactshield.ACTION_ON_NO_CONTACT";

    /**
     * Action of a contact check that found a contact.
     */
    public static final String ACTION_ON_HAS_CONTACT = "com.huawei.hms.contactshield.ACTION_ON_HAS_CONTACT";

    /**
     * Unlike the two action constants, this value has no package prefix. Code that matches on it
     * must use the exact string.
     */
    public static final String TOKEN_A = "TOKEN_WINDOW_MODE";

    /**
     * Starts Contact Shield.
     *
     * @param setting a {@link ContactShieldSetting} object
     */
    public abstract Task<Void> startContactShield(ContactShieldSetting setting);

    /**
     * Starts Contact Shield with a pending intent.
     *
     * @param intent  the pending intent
     * @param setting a {@link ContactShieldSetting} object
     */
    @Deprecated
    public abstract Task<Void> startContactShield(PendingIntent intent, ContactShieldSetting setting);

    /**
     * Stops Contact Shield.
     */
    public abstract Task<Void> stopContactShield();

    /**
     * Tells whether Contact Shield is running.
     */
    public abstract Task<Boolean> isContactShieldRunning();

    /**
     * Puts the shared key files for contact detection.
     *
     * @param infoList
     * @param configuration
     */
    @Deprecated
    public abstract Task<Void> putSharedKeyFiles(List<File> infoList, DiagnosisConfiguration configuration, String token);

    /**
     * Puts the shared key files for contact detection.
     *
     * @param intent
     * @param infoList
     * @param configuration
     */
    public abstract Task<Void> putSharedKeyFiles(PendingIntent intent, List<File> infoList, DiagnosisConfiguration configuration, String token);

    /**
     * Returns the contact details.
     *
     * @param token token
     */
    @Deprecated
    public abstract Task<List<ContactDetail>> getContactDetail(String token);

    /**
     * Returns the contact windows.
     */
    public abstract Task<List<ContactWindow>> getContactWindow(String token);

    /**
     * Clears the stored data.
     */
    public abstract Task<Void> clearData();

    /**
     * Returns the contact sketch.
     */
    public abstract Task<ContactSketch> getContactSketch(String token);

    /**
     * Returns the periodic keys.
     */
    public abstract Task<List<PeriodicKey>> getPeriodicKey();

    /**
     * Handles a result intent and reports it to the callback.
     *
     * @param intent   Intent
     * @param callback ContactShieldCallback
     */
    public abstract void handleIntent(Intent intent, ContactShieldCallback callback);


}
