/* Stand-in for the rtmq native SDK's TagResponse (not served). */
package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.List;

public class TagResponse extends BaseResponse {
    public final List<String> tags;

    public TagResponse(int code, String message, List<String> tags) {
        super(code, message);
        this.tags = tags;
    }
}
