/*
 * Endpoint addresses built once, when the class loads, by appending fixed paths to
 * ServiceUrls.SERVER; a change to the server property after that point does not reach them. Each
 * path begins with a slash, so SERVER must not end with one.
 */
package lib.app.base.net;

/**
 * The server's API, under the address of {@link ServiceUrls#SERVER}.
 */
public class ApiUrls {
    public static final String CHECK_VERSION = ServiceUrls.SERVER + "/app/checkVersion";
    public static final String SMS_CODE = ServiceUrls.SERVER + "/app/smsCode";
    public static final String LOGIN = ServiceUrls.SERVER + "/app/login";
    public static final String ONE_KEY_LOGIN = ServiceUrls.SERVER + "/app/oneKeyLogin";
    public static final String DIAGNOSIS = ServiceUrls.SERVER + "/app/diagnosis";
    public static final String UPLOAD_URL = ServiceUrls.SERVER + "/app/upload";
    public static final String DOWNLOAD_URL = ServiceUrls.SERVER + "/app/download";
}
