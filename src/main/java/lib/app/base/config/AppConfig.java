/*
 * Static fields read and written from anywhere; values last as long as the process and start empty
 * or false.
 */
package lib.app.base.config;

/**
 * The session of the logged-in user. deviceCheck is set by a login and makes the result screens
 * show the vendor tip once; debug shows the data viewer entry.
 */
public class AppConfig {
    public static String phone = "";
    public static String uuid = "";
    public static String token = "";
    public static boolean deviceCheck = false;
    public static boolean debug = false;
}
