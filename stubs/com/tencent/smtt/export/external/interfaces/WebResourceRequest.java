/*
 * Stand-in for the X5 web engine (com.tencent.smtt, Tencent TBS), which is not served: the X5 API
 * that the app uses, handed on to android.webkit. A resource request of a page.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
