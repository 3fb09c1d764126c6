package com.huawei.modelarts.instance;

/**
 * Result of a REST call: the HTTP status code (0 when no answer came) and the response body or an
 * error text.
 */
public class ResponseMessage {
    private int code;

    private String message;

    public ResponseMessage() {
        this(0, "");
    }

    public ResponseMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
