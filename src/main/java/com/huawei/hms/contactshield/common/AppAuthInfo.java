/*
 * Carries an app's identity and credentials (appId, apiKey, package name, app version, region)
 * across a Parcel. The Parcel constructor and writeToParcel must handle the five strings in the
 * same order: appId, pkgName, apiKey, cpAppVersion, region. This is not the order the fields are
 * declared in. CREATOR rebuilds instances through that constructor, and toString masks the key.
 */
package com.huawei.hms.contactshield.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hms.contactshield.ParcelHelper;

/**
 * app调用鉴权信息
 *
 */
public class AppAuthInfo implements Parcelable {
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
     * 应用的cpApp版本号
     */
    public String cpAppVersion;

    /**
     * 应用注册区域
     */
    public String region;

    /**
     * Reads in the exact order writeToParcel writes, so changing one side without the other shifts
     * every later field.
     */
    public AppAuthInfo(Parcel in) {
        appId = in.readString();
        pkgName = in.readString();
        apiKey = in.readString();
        cpAppVersion = in.readString();
        region = in.readString();
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The apiKey shows as "****" when set and as "null" when null or empty, so the key itself
        // never reaches a log; cpAppVersion and region are left out.
        builder.append("AppId=").append(appId).append(" pkgName=").append(pkgName).append(" apiKey=")
            .append(TextUtils.isEmpty(apiKey) ? "null" : "****");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.prepare(dest);
        dest.writeString(appId);
        dest.writeString(pkgName);
        dest.writeString(apiKey);
        dest.writeString(cpAppVersion);
        dest.writeString(region);
    }

    public static final Creator<AppAuthInfo> CREATOR = new Creator<AppAuthInfo>() {
        @Override
        public AppAuthInfo createFromParcel(Parcel in) {
            return new AppAuthInfo(in);
        }

        @Override
        public AppAuthInfo[] newArray(int size) {
            return new AppAuthInfo[size];
        }
    };
}
