package com.huawei.hms.contactshield;

/**
 * Callback methods for {@link ContactShieldEngine#handleIntent(Intent, ContactShieldCallback)}.
 *
 */
public interface ContactShieldCallback {
    /**
     * The token is passed through. The callbacks in BackgroundContackCheckingIntentService ignore
     * it.
     */
    void onHasContact(String token);

    void onNoContact(String token);

}
