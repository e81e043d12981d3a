/*
 * JSON-mapped carrier answer; an absent result stays 0, which is the value for success, so a
 * caller should also check that data is not null before reading the codes.
 */
package lib.app.base.bean;

/**
 * The carrier's pre-login answer; result 0 means success and data holds the access code.
 */
public class PreLoginResponse {
    private int result;
    private String msg;
    private Data data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String accessCode;
        private String gwAuth;

        public String getAccessCode() {
            return accessCode;
        }

        public String getGwAuth() {
            return gwAuth;
        }
    }
}
