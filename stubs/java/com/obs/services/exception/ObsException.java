// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): error of an object-store call.
package com.obs.services.exception;

/**
 * Error answered by the object store: HTTP-like response code (404 for a missing bucket or
 * object), error code such as "NoSuchBucket" or "NoSuchKey", and message.
 */
public class ObsException extends RuntimeException {
    private final int responseCode;
    private final String errorCode;

    public ObsException(String message) {
        this(message, 0, null);
    }

    public ObsException(String message, int responseCode, String errorCode) {
        super(message);
        this.responseCode = responseCode;
        this.errorCode = errorCode;
    }

    public ObsException(String message, int responseCode, String errorCode, Throwable cause) {
        this(message, responseCode, errorCode);
        initCause(cause);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The reason phrase of the response code, e.g. "Not Found".
     */
    public String getResponseStatus() {
        switch (responseCode) {
            case 400:
                return "Bad Request";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 409:
                return "Conflict";
            case 500:
                return "Internal Server Error";
            default:
                return responseCode == 0 ? "" : String.valueOf(responseCode);
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "ObsException [responseCode=" + responseCode + ", errorCode=" + errorCode + ", message="
                + getMessage() + "]";
    }
}
