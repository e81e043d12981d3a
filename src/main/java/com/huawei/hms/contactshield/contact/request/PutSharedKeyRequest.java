package com.huawei.hms.contactshield.contact.request;

import com.huawei.hms.contactshield.PeriodicKey;

import java.util.List;

/**
 * Request for putting shared keys.
 *
 */
public class PutSharedKeyRequest extends BaseRequest {

    /**
     * Periodic keys to share
     */
    public List<PeriodicKey> mPutSharedKeyList;
}
