/*
 * Plain holder filled by JSON mapping; no field has a setter, so only deserialization sets them,
 * and any field absent from the body stays null.
 */
package lib.app.base.bean;

import java.util.List;

/**
 * The common answer of the key upload and download requests; result lists the shared keys, each
 * as JSON text.
 */
public class BaseResponse {
    private String status;
    private String code;
    private String errorDesc;
    /**
     * Each entry is one key's JSON text, which the reader must parse again.
     */
    private List<String> result;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public List<String> getResult() {
        return result;
    }
}
