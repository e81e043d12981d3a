package com.huawei.hms.contactshield.contact.response;

import com.huawei.hms.contactshield.ContactDetail;

import java.util.List;

/**
 * Holds the contact detail information
 *
 */
public class GetContactDetailResponse {
    /**
     * Contact detail information list
     */
    public List<ContactDetail> contactDetailList;

    /**
     * Method GetContactDetailResponse construction
     * @param contactDetailList Contact detail information list
     */
    public GetContactDetailResponse(List<ContactDetail> contactDetailList) {
        // The list is kept by reference and returned as is. A null list is not replaced with an
        // empty one.
        this.contactDetailList = contactDetailList;
    }

    /**
     * Return contact detail information
     * @return contactDetailList
     */
    public List<ContactDetail> getContactDetailList() {
        return contactDetailList;
    }
}
