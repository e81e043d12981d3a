/*
 * Event with one flag: whether a contact was found.
 */
package lib.app.base.bean;

/**
 * Event posted when a contact check ends.
 */
public class ContactResult {
    public boolean hasContact;
}
