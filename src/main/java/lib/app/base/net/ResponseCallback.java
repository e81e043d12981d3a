/*
 * Exactly one of these is called per request; failures carry the HTTP status, or -1 when none was
 * received.
 */
package lib.app.base.net;

/**
 * Result of a request, delivered on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(int errorCode, String errorMsg);
}
