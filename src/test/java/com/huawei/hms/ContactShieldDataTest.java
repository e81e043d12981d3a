/*
 * Checks three SDK behaviours in one test: an IBeaconInfo survives a Parcel round trip,
 * ContactShieldSetting defaults to an incubation period of 14 and keeps a value that is set, and
 * the engine factory rejects a null Context with a fixed message.
 */
package com.huawei.hms;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.huawei.hms.contactshield.ContactShield;
import com.huawei.hms.contactshield.ContactShieldSetting;
import com.huawei.hms.nearby.common.message.IBeaconInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact-shield SDK's data classes and factory. */
@RunWith(RobolectricTestRunner.class)
public class ContactShieldDataTest {
    @Test
    public void beaconSettingAndFactory() {
        // Negative and minimum short values check that signed fields keep their sign through the
        // parcel.
        IBeaconInfo beacon = new IBeaconInfo("e2c56db5-dffb", true, (short) -2, false, Short.MIN_VALUE);
        Parcel parcel = Parcel.obtain();
        beacon.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads back what was just written.
        parcel.setDataPosition(0);
        // A new object comes back, so this passes only if equals compares field values.
        assertEquals(beacon, IBeaconInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        assertEquals(14, new ContactShieldSetting.Builder().build().getIncubationPeriod());
        assertEquals("ContactShieldSetting<incubationPeriod: 14>", ContactShieldSetting.DEFAULT.toString());
        assertEquals(1, new ContactShieldSetting.Builder().setIncubationPeriod(1).build().getIncubationPeriod());

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ContactShield.getContactShieldEngine((Context) null));
        assertEquals("Context must not be null", e.getMessage());
    }
}
