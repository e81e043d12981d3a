package com.huawei.hms.contactshield;

import java.util.Locale;

/**
 * Holds one value, the incubation period. It is set only through Builder and defaults to 14.
 */
public class ContactShieldSetting {
    /**
     * Built with no setter calls, so its incubation period is 14.
     */
    public static final ContactShieldSetting DEFAULT = new ContactShieldSetting.Builder().build();

    public int incubationPeriod;

    public ContactShieldSetting(Builder builder) {
        this.incubationPeriod = Builder.a(builder);
    }

    /**
     * Returns the incubation period.
     *
     * @return incubation period, 14 unless set
     */
    public int getIncubationPeriod() {
        return incubationPeriod;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits ASCII on every device locale, for example
        // "ContactShieldSetting<incubationPeriod: 14>".
        return String.format(Locale.ENGLISH, "ContactShieldSetting<incubationPeriod: %d>", incubationPeriod);
    }

    public static class Builder {
        /**
         * Stays 14 unless setIncubationPeriod is called.
         */
        public int a = 14;

        /**
         * Builds the setting.
         *
         * @return {@link ContactShieldSetting}
         */
        public ContactShieldSetting build() {
            return new ContactShieldSetting(this);
        }

        /**
         * Sets the incubation period.
         *
         * @param period the period of incubation
         * @return {@link Builder}
         */
        public Builder setIncubationPeriod(int period) {
            // The stored value is whatever g3.b returns for period, which need not equal period
            // itself.
            this.a = g3.b(period);
            return this;
        }

        public static int a(Builder builder) {
            return builder.a;
        }

    }

}
