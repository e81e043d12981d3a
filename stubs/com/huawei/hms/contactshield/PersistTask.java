// Stand-in for the contact-shield SDK's saved contact task: the package that started it.
package com.huawei.hms.contactshield;

public class PersistTask {
    private final String packageName;

    public PersistTask(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "PersistTask{packageName=" + packageName + "}";
    }
}
