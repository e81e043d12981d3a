/*
 * Names under which SpUtil stores values; renaming one leaves data saved under the old name
 * unread.
 */
package lib.app.base.config;

/**
 * Keys of the stored preferences.
 */
public class ConfigKeys {
    public static final String LAST_CHECK_TIME = "LAST_CHECK_TIME";
    public static final String LAST_DOWNLOAD_TIME = "LAST_DOWNLOAD_TIME";
    public static final String SHARED_KEYS = "SHARED_KEYS";
}
