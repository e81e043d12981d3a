package com.huawei.hms.contactshield.contact.request;

import com.huawei.hms.contactshield.ContactShieldSetting;

/**
 * Request for starting contact shield.
 *
 */
public class StartContactShieldRequest extends BaseRequest {
    /**
     * Initialization configuration of contact protection
     */
    public ContactShieldSetting mConfiguration;

    /**
     * StartContactShieldRequest construction method
     * @param configuration Initialization configuration of contact protection
     */
    public StartContactShieldRequest(ContactShieldSetting configuration) {
        // The setting is kept by reference, so later changes the caller makes to it show up in
        // this request.
        this.mConfiguration = configuration;
    }

    /**
     * getConfiguration
     * @return mConfiguration
     */
    public ContactShieldSetting getConfiguration() {
        return mConfiguration;
    }
}
