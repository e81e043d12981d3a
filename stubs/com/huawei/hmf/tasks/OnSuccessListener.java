// Stand-in for the contact-shield SDK's task library: listener run when a Task succeeds.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
