/* Stand-in for the rtmq native SDK's AliasResponse (not served). */
package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public class AliasResponse extends BaseResponse {
    public final String alias;

    public AliasResponse(int code, String message, String alias) {
        super(code, message);
        this.alias = alias;
    }
}
