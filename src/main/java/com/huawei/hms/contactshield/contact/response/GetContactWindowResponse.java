package com.huawei.hms.contactshield.contact.response;

import com.huawei.hms.contactshield.ContactWindow;

import java.util.List;

/**
 * Holds the contact window information
 *
 */
public class GetContactWindowResponse {
    /**
     * Contact window information list
     */
    public List<ContactWindow> contactWindowList;

    /**
     * Method GetContactWindowResponse construction
     * @param contactWindowList Contact window information list
     */
    public GetContactWindowResponse(List<ContactWindow> contactWindowList) {
        // The list is kept by reference and returned as is. A null list is not replaced with an
        // empty one.
        this.contactWindowList = contactWindowList;
    }

    /**
     * Return contact window information
     * @return contactWindowList
     */
    public List<ContactWindow> getContactWindowList() {
        return contactWindowList;
    }
}
