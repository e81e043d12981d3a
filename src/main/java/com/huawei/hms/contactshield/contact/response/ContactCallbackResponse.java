package com.huawei.hms.contactshield.contact.response;

/**
 * Holds contact information delivered by a contact callback
 *
 */
public class ContactCallbackResponse {

    /**
     * Contact or not
     */
    public boolean onContact;

    /**
     * Contact information identification
     */
    public String token;

    /**
     * ContactCallbackResponse construction method
     * @param onContact Contact or not
     * @param token Contact information identification
     */
    public ContactCallbackResponse(boolean onContact, String token) {
        // Both values are stored as given. The token is kept even when onContact is false, and it
        // is not checked for null.
        this.onContact = onContact;
        this.token = token;
    }

    /**
     * Get contact information
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * Contact or not
     * @return whether to contact
     */
    public boolean isOnContact() {
        return onContact;
    }

}
