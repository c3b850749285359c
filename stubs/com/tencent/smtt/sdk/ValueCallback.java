/*
 * Stand-in for the X5 web engine (com.tencent.smtt, Tencent TBS), which is not served: the X5 API
 * that the app uses, handed on to android.webkit. A value handed back later.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
