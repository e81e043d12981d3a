// Stand-in for the contact-shield SDK's task library: listener run when a Task fails.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
