// Stand-in for the contact-shield SDK's task library: listener run when a Task completes.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
