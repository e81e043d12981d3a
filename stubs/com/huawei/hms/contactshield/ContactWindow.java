// Stand-in for the contact-shield SDK's ContactWindow result type; callers only use it as a generic type.
package com.huawei.hms.contactshield;

public class ContactWindow {
}
