/*
 * JSON-mapped answer with a nested result object; getResult returns null when the body has none,
 * so check it before reading diagnosis.
 */
package lib.app.base.bean;

/**
 * Answer of the diagnosis request; result.diagnosis is "1" for a diagnosed user.
 */
public class DiagnosisResponse {
    private String status;
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String diagnosis;

        public String getDiagnosis() {
            return diagnosis;
        }
    }
}
