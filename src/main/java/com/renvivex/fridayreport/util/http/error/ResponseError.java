package com.renvivex.fridayreport.util.http.error;

/**
 * A request that got no usable answer: no connection, an HTTP status other than 2xx (statusCode),
 * or a body that is not a JSON object.
 */
public class ResponseError extends Exception {
    private final int mStatusCode;

    public ResponseError(String message) {
        this(0, message, null);
    }

    public ResponseError(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ResponseError{statusCode=" + mStatusCode + ", message=" + getMessage() + "}";
    }
}
