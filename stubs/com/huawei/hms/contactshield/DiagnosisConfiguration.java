// Stand-in for the contact-shield SDK's diagnosis configuration; callers only build a default one.
package com.huawei.hms.contactshield;

public class DiagnosisConfiguration {
    public static class Builder {
        public DiagnosisConfiguration build() {
            return new DiagnosisConfiguration();
        }
    }
}
