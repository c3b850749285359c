/*
 * Gives activities shared helpers for a full-screen window and for showing or hiding the soft
 * keyboard. Each keyboard helper looks up the InputMethodManager system service and catches any
 * Exception, printing its stack trace, so such failures stay inside the helper.
 */
package com.renvivex.cc.template

import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity

abstract class BaseActivity : FragmentActivity() {
    /**
     * 设置页面全屏，需在setContentView()之前调用
     */
    protected fun setFullScreen() {
        // requestWindowFeature has to run before content is added, which is why this helper must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Show the keyboard when EditText of a page is focused
     */
    fun showKeyboard(editText: EditText) {
        try {
            val mgr =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.showSoftInput(editText, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Show the keyboard after a certain delay when EditText of a page is focused
     */
    fun showKeyboardDelay(editText: EditText) {
        // Posts to the EditText's queue with a 500 ms delay, so the show request runs later on the
        // UI thread instead of at once.
        editText.postDelayed({
            try {
                val mgr =
                    this@BaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.showSoftInput(editText, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 500)
    }

    /**
     * 隐藏当前获得焦点控件的软键盘
     */
    fun hideSoftKeyBoard() {
        try {
            val mgr =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val focusView = this.window.currentFocus
            // With no focused view there is no window token to hide from, so the call is skipped.
            if (focusView != null)
                mgr.hideSoftInputFromWindow(focusView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "BaseActivity"
    }
}
