/*
 * Write-only bean: the setters fill it, then JsonMapper turns it into JSON by reading the fields
 * directly, so the field names are the JSON names.
 */
package lib.app.base.bean;

/**
 * One periodic key as it travels to and from the server; content is Base64.
 */
public class PersonKeyVo {
    private String content;
    private int initialRiskLevel;
    /**
     * Both times are longs, so large values pass through without narrowing.
     */
    private long periodKeyLifeTime;
    private long periodKeyValidTime;

    public void setContent(String content) {
        this.content = content;
    }

    public void setInitialRiskLevel(int initialRiskLevel) {
        this.initialRiskLevel = initialRiskLevel;
    }

    public void setPeriodKeyLifeTime(long periodKeyLifeTime) {
        this.periodKeyLifeTime = periodKeyLifeTime;
    }

    public void setPeriodKeyValidTime(long periodKeyValidTime) {
        this.periodKeyValidTime = periodKeyValidTime;
    }
}
