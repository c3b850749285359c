/*
 * Stand-in for the X5 web engine (com.tencent.smtt, Tencent TBS), which is not served: the X5 API
 * that the app uses, handed on to android.webkit. The settings of one WebView.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public boolean getJavaScriptEnabled() {
        return mSettings.getJavaScriptEnabled();
    }

    public void setDomStorageEnabled(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    public boolean getDomStorageEnabled() {
        return mSettings.getDomStorageEnabled();
    }
}
