/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk): the callbacks of one captcha flow.
 */
package com.geetest.sdk;

public abstract class GT3Listener {
    public abstract void onButtonClick();

    public abstract void onClosed(int num);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public void onDialogReady(String duration) {
    }

    public void onDialogResult(String result) {
    }

    public abstract void onReceiveCaptchaCode(int code);

    public abstract void onStatistics(String result);

    public abstract void onSuccess(String result);
}
