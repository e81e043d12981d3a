// Stand-in for the contact-shield SDK's periodic key. Times are period numbers: 10-minute units
// since the epoch; a life time of 144 is one day.
package com.huawei.hms.contactshield;

public class PeriodicKey {
    private final byte[] content;
    private final int initialRiskLevel;
    private final long periodicKeyValidTime;
    private final long periodicKeyLifeTime;

    public PeriodicKey(byte[] content, int initialRiskLevel, long periodicKeyValidTime, long periodicKeyLifeTime) {
        this.content = content;
        this.initialRiskLevel = initialRiskLevel;
        this.periodicKeyValidTime = periodicKeyValidTime;
        this.periodicKeyLifeTime = periodicKeyLifeTime;
    }

    public byte[] getContent() {
        return content;
    }

    public int getInitialRiskLevel() {
        return initialRiskLevel;
    }

    /**
     * @return the period number the key starts
     */
    public long getPeriodicKeyValidTime() {
        return periodicKeyValidTime;
    }

    /**
     * @return the number of periods the key lasts
     */
    public long getPeriodicKeyLifeTime() {
        return periodicKeyLifeTime;
    }
}
