package com.huawei.hms.contactshield.contact.request;

/**
 * Request for getting contact information.
 *
 */
public class GetContactInfoRequest extends BaseRequest {
    /**
     * Contact window identification
     */
    public String mToken;

    /**
     * GetContactInfoRequest construction method
     * @param mToken Contact window identification
     */
    public GetContactInfoRequest(String mToken) {
        // The token is stored as given. Null is not rejected here and is returned unchanged.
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
