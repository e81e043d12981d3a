/*
 * Read-only login result filled by JSON mapping; every field is a String, so absent fields come
 * back null, and MyApplication keeps one instance in memory.
 */
package lib.app.base.bean;

/**
 * The login result: the user's uuid and travel card (color, update time, visited cities and the
 * contact period of a close contact).
 */
public class UuidResponse {
    private String uuid;
    private String phone;
    private String color;
    /**
     * Kept as text; nothing here parses it.
     */
    private String time;
    private String message;
    private String contact;

    public String getUuid() {
        return uuid;
    }

    public String getPhone() {
        return phone;
    }

    public String getColor() {
        return color;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getContact() {
        return contact;
    }
}
