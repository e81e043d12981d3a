// Stand-in for the contact-shield SDK's incubation-period check used by ContactShieldSetting.Builder.
package com.huawei.hms.contactshield;

public final class g3 {
    private static final int MAX_PERIOD = 14;

    private g3() {
    }

    /**
     * Values below 1 or above 14 become 14; 1 to 14 are kept.
     */
    public static int b(int period) {
        return period < 1 || period > MAX_PERIOD ? MAX_PERIOD : period;
    }
}
