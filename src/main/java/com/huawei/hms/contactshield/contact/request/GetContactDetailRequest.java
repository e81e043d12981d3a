package com.huawei.hms.contactshield.contact.request;

/**
 * Request for getting contact details.
 *
 */
public class GetContactDetailRequest extends BaseRequest {
    /**
     * Contact window information identification
     */
    public String mToken;

    /**
     * GetContactDetailRequest construction method
     * @param mToken Contact window information identifier
     */
    public GetContactDetailRequest(String mToken) {
        // The token is stored as given. A null token is not rejected here and reaches getToken
        // unchanged.
        this.mToken = mToken;
    }

    /**
     * get mToken
     * @return mToken
     */
    public String getToken() {
        return mToken;
    }
}
