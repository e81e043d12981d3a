package com.sdk.base.api;

/**
 * Stand-in for China Unicom's SDK callback (a sign-in service, not rebuilt).
 */
public interface CallBack<T> {
    void onFailed(int resultCode, int stateCode, String msg, String jsonBody);

    void onSuccess(int resultCode, String msg, int stateCode, T obj, String jsonBody);
}
