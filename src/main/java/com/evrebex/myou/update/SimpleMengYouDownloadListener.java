/*
 * Adapter with an empty body for every MengYouDownloadListener callback, so a listener can extend
 * it and override only the events it handles; by default nothing is stored or forwarded.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/**
 * MengYouDownloadListener that does nothing: override only what is needed.
 */
public class SimpleMengYouDownloadListener implements MengYouDownloadListener {
    @Override
    public void onDownloadStart(Update update) {
    }

    @Override
    public void onDownloadUpdate(int progress, Update update) {
    }

    @Override
    public void onDownloadSuccess(String apkPath, Update update) {
    }

    @Override
    public void onDownloadFailed(int errorCode, String errorMessage, Update update) {
    }

    @Override
    public void onShowUpdateDialog(Update update) {
    }

    @Override
    public void onReadyInstall(Update update) {
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
    }
}
