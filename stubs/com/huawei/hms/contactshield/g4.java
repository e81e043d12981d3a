// Stand-in for the contact-shield SDK's init check run by the ContactShield factories: only logs.
package com.huawei.hms.contactshield;

public final class g4 {
    private g4() {
    }

    public static void a() {
        Logger.debug("ContactShield", "sdk init check");
    }
}
