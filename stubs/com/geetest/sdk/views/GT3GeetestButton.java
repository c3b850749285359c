/*
 * Stand-in for the Geetest GT3 captcha SDK's button (com.geetest.sdk.views): a plain button that
 * starts the captcha flow of the GT3GeetestUtils it is given.
 */
package com.geetest.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.geetest.sdk.GT3GeetestUtils;

public class GT3GeetestButton extends Button {
    public GT3GeetestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Verify");
    }

    public void setGeetestUtils(GT3GeetestUtils utils) {
        setOnClickListener(v -> utils.startCustomFlow());
    }
}
