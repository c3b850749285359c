/* Stand-in for the rtmq native SDK's IPushCallbackObserver (not served): answers of the *Async calls. */
package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public interface IPushCallbackObserver {
    void onPushPublicResponseCallback(BaseResponse response, long opId);

    void onPushAliasResponseCallback(AliasResponse response, long opId);

    void onPushTagResponseCallback(TagResponse response, long opId);
}
