// Stand-in for the contact-shield SDK's engine option passed to j3; it carries no settings.
package com.huawei.hms.contactshield;

public class k3 {
    public k3() {
    }
}
