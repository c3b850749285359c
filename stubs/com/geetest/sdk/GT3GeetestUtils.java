/*
 * Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), a captcha service that can't be had
 * here. A plain dialog takes the place of the slide puzzle: getGeetest() reads the challenge and gt
 * that the app put in api1Json (no challenge or gt: onFailed), shows the dialog (onDialogReady), and
 * its button answers onDialogResult with the challenge and the validate and seccode derived from it:
 *   geetest_validate = lower-case hex MD5 of the challenge (UTF-8), geetest_seccode = validate + "|passed".
 * A server stand-in checks a verify request by the same rule. Closing the dialog answers onClosed;
 * showSuccessDialog() answers onSuccess.
 */
package com.geetest.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GT3GeetestUtils {
    private final Context mContext;
    private GT3ConfigBean mConfig;
    private Dialog mDialog;

    public GT3GeetestUtils(Context context) {
        mContext = context;
    }

    public void init(GT3ConfigBean configBean) {
        mConfig = configBean;
    }

    /** What the captcha button does: the flow starts with the app's onButtonClick. */
    public void startCustomFlow() {
        if (mConfig != null && mConfig.getListener() != null) {
            mConfig.getListener().onButtonClick();
        }
    }

    public void getGeetest() {
        final GT3Listener listener = mConfig.getListener();
        JSONObject api1 = mConfig.getApi1Json();
        final String challenge = api1 == null ? "" : api1.optString("challenge");
        String gt = api1 == null ? "" : api1.optString("gt");
        if (challenge.isEmpty() || gt.isEmpty()) {
            listener.onFailed(new GT3ErrorBean("-1", "api1 holds no challenge or gt"));
            return;
        }
        mDialog = new Dialog(mContext);
        mDialog.setCanceledOnTouchOutside(mConfig.isCanceledOnTouchOutside());
        Button slide = new Button(mContext);
        slide.setText("Verify");
        slide.setOnClickListener(v -> {
            mDialog.setOnCancelListener(null);
            mDialog.dismiss();
            listener.onDialogResult(answer(challenge).toString());
        });
        mDialog.setContentView(slide);
        mDialog.setOnCancelListener(d -> listener.onClosed(1));
        mDialog.show();
        listener.onDialogReady("0");
    }

    public void showSuccessDialog() {
        mConfig.getListener().onSuccess("");
    }

    public void destory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private static JSONObject answer(String challenge) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(challenge.getBytes(StandardCharsets.UTF_8));
            StringBuilder validate = new StringBuilder();
            for (byte b : digest) {
                validate.append(String.format("%02x", b));
            }
            return new JSONObject()
                    .put("geetest_challenge", challenge)
                    .put("geetest_validate", validate.toString())
                    .put("geetest_seccode", validate + "|passed");
        } catch (NoSuchAlgorithmException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
