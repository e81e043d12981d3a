/*
 * Holds one iBeacon matching rule: a UUID, major and minor values, and flags saying whether major
 * and minor are part of the rule. Parceling writes the UUID, then four ints in a fixed order, and
 * the CREATOR reads them back in that same order. Any change to one side must be mirrored in the
 * other.
 */
package com.huawei.hms.nearby.common.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * IBeacon rule information class
 *
 *
 */
public class IBeaconInfo implements Parcelable {
    /**
     * Id
     *
     */
    public String uuid;

    /**
     * Major
     *
     */
    public short major;

    /**
     * Is it included
     *
     */
    public boolean isIncludeMajor;

    /**
     * minor
     *
     */
    public short minor;

    /**
     * Is it included
     *
     */
    public boolean isIncludeMinor;

    /**
     * Constructor initialization
     *
     * @param uuid
     * @param isIncludeMajor
     * @param major
     * @param isIncludeMinor
     * @param minor
     */
    public IBeaconInfo(String uuid, boolean isIncludeMajor, Short major, boolean isIncludeMinor, Short minor) {
        // The major and minor arguments are boxed, so passing null for either throws a
        // NullPointerException when it is unboxed into the primitive fields.
        this.uuid = uuid;
        this.isIncludeMajor = isIncludeMajor;
        this.major = major;
        this.isIncludeMinor = isIncludeMinor;
        this.minor = minor;
    }

    /**
     * Compare
     * @param obj
     * @return boolean
     *
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IBeaconInfo)) {
            return false;
        }
        IBeaconInfo iBeaconInfo = (IBeaconInfo) obj;
        // You can add other attribute values
        return TextUtils.equals(uuid, iBeaconInfo.uuid) && isIncludeMajor == iBeaconInfo.isIncludeMajor
            && major == iBeaconInfo.major && isIncludeMinor == iBeaconInfo.isIncludeMinor
            && minor == iBeaconInfo.minor;
    }

    /**
     * hash code
     *
     * @return int
     *
     */
    @Override
    public int hashCode() {
        // You can add other attribute values
        return Objects.hash(uuid, isIncludeMajor, major, isIncludeMinor, minor);
    }

    /**
     * toString
     *
     * @return String
     *
     */
    @Override
    public String toString() {
        // The include flags are omitted, so two unequal rules can print identically.
        return "uuid=" + uuid + ", major=" + major + ", minor=" + minor;
    }

    public static final Creator<IBeaconInfo> CREATOR = new Creator<IBeaconInfo>() {
        @Override
        public IBeaconInfo createFromParcel(Parcel in) {
            String uuid = in.readString();
            // Any positive int reads as true, which covers the 1 that writeToParcel writes.
            boolean isIncludeMajor = in.readInt() > 0;
            // The short was sign-extended to an int on write, so casting back restores it, e.g. -1
            // is written as -1 and read back as -1.
            short major = (short) in.readInt();
            boolean isIncludeMinor = in.readInt() > 0;
            short minor = (short) in.readInt();
            return new IBeaconInfo(uuid, isIncludeMajor, major, isIncludeMinor, minor);
        }

        @Override
        public IBeaconInfo[] newArray(int size) {
            return new IBeaconInfo[size];
        }
    };

    /**
     * Don`t process it.
     *
     * @return 0
     *
     */
    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special-content flags apply.
        return 0;
    }

    /**
     * writeToParcel
     *
     * @param dest
     * @param flags
     *
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(isIncludeMajor ? 1 : 0);
        dest.writeInt(major);
        dest.writeInt(isIncludeMinor ? 1 : 0);
        dest.writeInt(minor);
    }
}
