package com.huawei.hms.contactshield.contact.request;

/**
 * Base request class of the request classes
 *
 */
public class BaseRequest {
    /**
     * 应用的appid
     */
    public String appId;
    /**
     * 应用的Apikey
     */
    public String apiKey;

    /**
     * 应用的pkgName
     */
    public String pkgName;

    /**
     *  应用的cpApp版本
     */
    public String cpAppVersion;

    /**
     *  应用的调用方uid
     */
    public int uid;

    /**
     * 应用的区域
     */
    public String region;

    /**
     * get AppId
     * @return AppId
     */
    public String getAppId() {
        // These accessors do no checks or trimming, and the fields are public. Null and empty
        // strings are stored as given.
        return appId;
    }

    /**
     * set AppId
     * @param appId the appId to set
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * get Package name
     * @return Package name
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * set Package name
     * @param pkgName the pkgName to set
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * set region
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * set Uid
     * @param uid the uid to set
     */
    public void setUid(int uid) {
        // uid is a primitive, so a request whose uid was never set carries 0 rather than null.
        this.uid = uid;
    }

    /**
     * get CpApp version
     * @return CpApp version
     */

    public String getCpAppVersion() {
        return cpAppVersion;
    }

    /**
     * set CpApp version
     * @param cpAppVersion the cpAppVersion to set
     */
    public void setCpAppVersion(String cpAppVersion) {
        this.cpAppVersion = cpAppVersion;
    }

    /**
     * set Apikey
     * @param apiKey the apiKey to set
     */
    public void setApiKey(String apiKey) {
        // Together these hold the same five app fields as AppAuthInfo, plus the caller uid.
        this.apiKey = apiKey;
    }
}
