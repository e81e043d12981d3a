package com.huawei.hms.contactshield.contact.request;

import com.huawei.hms.contactshield.DiagnosisConfiguration;

import java.util.ArrayList;

/**
 * Request for putting shared key files.
 *
 */
public class PutSharedKeyFilesRequest extends BaseRequest {

    /**
     * Configuration information for diagnosis
     */
    public DiagnosisConfiguration mConfig;

    /**
     * File name list
     */
    public ArrayList<String> mFileNames = new ArrayList<>();

    /**
     * Import temporary key identification
     */
    public String mToken;

    /**
     * PutSharedKeyFilesRequest construction method
     *
     * @param config Configuration information for diagnosis
     * @param token Import temporary key identification
     */
    public PutSharedKeyFilesRequest(DiagnosisConfiguration config, String token) {
        // Only config and token come from the constructor. File names start as an empty list and
        // are added through the list that getFileNames returns.
        this.mConfig = config;
        this.mToken = token;
    }

    /**
     * getConfig
     *
     * @return mConfig
     */
    public DiagnosisConfiguration getConfig() {
        return mConfig;
    }

    /**
     * getFileNames
     *
     * @return mFileNames
     */
    public ArrayList<String> getFileNames() {
        // Returns the live list, not a copy, so callers add file names by changing it.
        return mFileNames;
    }

    /**
     * getToken
     *
     * @return mToken
     */
    public String getToken() {
        return mToken;
    }
}
