/*
 * Callbacks for app update events, the same events as IDownloadListener but as plain methods that
 * throw no RemoteException and take the Update as their last argument.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/**
 * 下载进度与结果, 由 DownLoadService 经 MengYouUpdateAgent 转发
 */
public interface MengYouDownloadListener {
    void onDownloadStart(Update update);

    void onDownloadUpdate(int progress, Update update);

    void onDownloadSuccess(String apkPath, Update update);

    void onDownloadFailed(int errorCode, String errorMessage, Update update);

    void onShowUpdateDialog(Update update);

    void onReadyInstall(Update update);

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
}
