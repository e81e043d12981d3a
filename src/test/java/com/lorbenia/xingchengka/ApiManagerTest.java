/*
 * Sends two posts and waits for each callback: a path the server does not serve must fail with 404
 * and its reason phrase, and a port nothing listens on must fail with -1 and the exception
 * message.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lib.app.base.net.ApiManager;
import lib.app.base.net.ResponseCallback;
import lib.app.base.net.ServiceUrls;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ApiManagerTest extends AppTestCase {
    @Test
    public void refusedConnectionAndErrorStatusReachOnFailure() {
        List<String> failures = new ArrayList<>();
        // Both outcomes go into one list, so an unexpected success also shows up in the assertion.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                failures.add("success " + response);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                failures.add(errorCode + " " + errorMsg);
            }
        };
        ApiManager.getInstance().post(ServiceUrls.SERVER + "/app/none", new JSONObject(), callback);
        // Callbacks arrive through the main looper, which waitFor keeps running.
        waitFor(() -> failures.size() == 1);
        assertEquals("404 Not Found", failures.get(0));
        ApiManager.getInstance().post("http://127.0.0.1:1/app/login", new JSONObject(), callback);
        waitFor(() -> failures.size() == 2);
        assertTrue(failures.get(1), failures.get(1).startsWith("-1 "));
    }
}
