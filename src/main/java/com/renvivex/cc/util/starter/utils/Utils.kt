/*
 * Runs a callback on the main thread after delay milliseconds by posting it to a Handler on the
 * main looper.
 */
package com.renvivex.cc.util.starter.utils

import android.os.Handler
import android.os.Looper

/**
 * Utils
 */
object Utils {

    fun delayInMain(delay: Long, cb: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({
            cb()
        }, delay)
    }

}
