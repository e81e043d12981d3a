// Stand-in for the contact-shield SDK's engine error listener.
package com.huawei.hms.contactshield;

public interface ErrorListener {
    void onError(int code, String reason);
}
