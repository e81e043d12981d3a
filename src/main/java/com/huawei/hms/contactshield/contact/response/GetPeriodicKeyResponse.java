package com.huawei.hms.contactshield.contact.response;

import com.huawei.hms.contactshield.PeriodicKey;

import java.util.List;

/**
 * Holds the periodic key list
 *
 */
public class GetPeriodicKeyResponse {

    /**
     * Periodic key list
     */
    public List<PeriodicKey> mPeriodicKeyList;

    /**
     * GetPeriodicKeyResponse Construction method
     * @param periodicKeyList Periodic key list
     */
    public GetPeriodicKeyResponse(List<PeriodicKey> periodicKeyList) {
        // The caller's list is kept and returned by reference, so changes made on either side are
        // shared.
        this.mPeriodicKeyList = periodicKeyList;
    }

    /**
     * @return mPeriodicKeyList
     */
    public List<PeriodicKey> getPeriodicKeyList() {
        return mPeriodicKeyList;
    }
}
