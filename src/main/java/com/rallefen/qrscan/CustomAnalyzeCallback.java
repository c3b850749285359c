/*
 * Passes a scan library's decode outcome back to a Flutter method call. A decoded string completes
 * the call successfully, and a failure completes it with an error code taken from the stored
 * Intent.
 */
package com.rallefen.qrscan;

import android.content.Intent;
import android.graphics.Bitmap;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.flutter.plugin.common.MethodChannel;

public class CustomAnalyzeCallback implements CodeUtils.AnalyzeCallback {

    private MethodChannel.Result result;
    private Intent intent;

    public CustomAnalyzeCallback(MethodChannel.Result result, Intent intent) {
        this.result = result;
        this.intent = intent;
    }

    @Override
    public void onAnalyzeFailed() {
        // getStringExtra yields null when the extra is absent, so the error code can be null.
        String errorCode = intent.getStringExtra("ERROR_CODE");
        result.error(errorCode, null, null);
    }

    @Override
    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
        this.result.success(result);
    }

}
