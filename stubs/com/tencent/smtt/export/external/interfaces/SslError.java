/*
 * Stand-in for the X5 web engine (com.tencent.smtt, Tencent TBS), which is not served: the X5 API
 * that the app uses, handed on to android.webkit. An SSL error of a page load.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
