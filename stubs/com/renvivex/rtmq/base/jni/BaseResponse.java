/* Stand-in for the rtmq native SDK's BaseResponse (not served): a result code, 0 for success, and a message. */
package com.renvivex.rtmq.base.jni;

public class BaseResponse {
    public final int code;
    public final String message;

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
