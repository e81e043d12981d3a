package com.huawei.hms.contactshield.contact.request;

/**
 * Request for getting the contact sketch.
 *
 */
public class GetContactSketchRequest extends BaseRequest {
    /**
     * Contact window information identification
     */
    public String mToken;

    /**
     * GetContactSketchRequest construction method
     * @param mToken Contact window information identifier
     */
    public GetContactSketchRequest(String mToken) {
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
