/* Stand-in for the rtmq native SDK's LoginErrMsgResponse (not served): the last refused connect. */
package com.renvivex.rtmq.base.jni;

public class LoginErrMsgResponse extends BaseResponse {
    public LoginErrMsgResponse(int code, String message) {
        super(code, message);
    }
}
