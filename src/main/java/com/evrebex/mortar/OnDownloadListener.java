/*
 * Callbacks for one Mortar download: start, byte progress, the finished file, or a failure status.
 */
package com.evrebex.mortar;

import java.io.File;

/**
 * 下载回调, 在主线程执行
 */
public interface OnDownloadListener {
    void onStart();

    void onProgress(long received, long total);

    void onSuccess(File file);

    void onFailure(MortarStatus status, String msg);
}
