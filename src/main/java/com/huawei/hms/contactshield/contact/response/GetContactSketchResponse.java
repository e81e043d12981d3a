package com.huawei.hms.contactshield.contact.response;

import com.huawei.hms.contactshield.ContactSketch;

/**
 * Holds the contact sketch information
 *
 */
public class GetContactSketchResponse {
    /**
     * Contact sketch information
     */
    public ContactSketch mContactSketch;

    /**
     * Method GetContactSketchResponse construction
     * @param contactSketch Contact sketch information
     */
    public GetContactSketchResponse(ContactSketch contactSketch) {
        // The sketch is stored as given. A null sketch is not checked here and reaches callers of
        // getContactSketch unchanged.
        this.mContactSketch = contactSketch;
    }

    /**
     * Return contact sketch information
     * @return mContactSketch Contact sketch information
     */
    public ContactSketch getContactSketch() {
        return mContactSketch;
    }
}
