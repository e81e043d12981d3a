package com.huawei.hms.contactshield.contact.response;

/**
 * Holds the contact protection status
 *
 */
public class IsRunningResponse {
    /**
     * Contact protection status
     */
    public boolean mIsRunning;

    /**
     * IsRunningResponse construction method
     * @param isRunning Contact protection status
     */
    public IsRunningResponse (boolean isRunning) {
        // Holds the status at construction time. It does not follow later changes in the running
        // state.
        this.mIsRunning = isRunning;
    }

    /**
     * Return Contact protection status
     * @return Contact protection status
     */
    public boolean isRunning() {
        return mIsRunning;
    }
}
