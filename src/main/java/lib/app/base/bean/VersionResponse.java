/*
 * JSON-mapped version answer; the flags arrive as strings and must be compared as strings, not
 * numbers, and the underscore getter names mirror the JSON field names.
 */
package lib.app.base.bean;

/**
 * Answer of the version check: is_update "1" when a newer version exists, force_update "2" when
 * it may be skipped.
 */
public class VersionResponse {
    private String status;
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Null when the body has no result object.
     */
    public static class Result {
        private String is_update;
        private String force_update;
        private String desc;

        public String getIs_update() {
            return is_update;
        }

        public String getForce_update() {
            return force_update;
        }

        public String getDesc() {
            return desc;
        }
    }
}
