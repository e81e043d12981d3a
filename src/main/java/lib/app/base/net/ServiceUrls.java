/*
 * The base address is read once from a system property when the class loads, with a local default;
 * every URL here and in ApiUrls is that base plus a fixed path.
 */
package lib.app.base.net;

/**
 * The server's address comes from one setting, the system property "xingchengka.server", which
 * points at this machine; the web pages lie under it.
 */
public class ServiceUrls {
    /**
     * Must not end with a slash, since every path added to it begins with one.
     */
    public static final String SERVER = System.getProperty("xingchengka.server", "http://127.0.0.1:18089");
    public static final String SERVICE_URL = SERVER + "/pages/service.html";
    public static final String PRIVACY_URL = SERVER + "/pages/privacy.html";
    public static final String TRAVEL_GUIDE_URL = SERVER + "/pages/guide.html";
    public static final String COLOR_RULE_URL = SERVER + "/pages/color_rule.html";
}
