package com.renvivex.cc.util

import android.app.Application
import android.os.Build
import java.io.File

object AppUtils {

    /**
     * The main process is named after the package; other processes carry a ":name" suffix.
     */
    fun isMainProcess(): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            File("/proc/self/cmdline").readText().trim('\u0000', ' ', '\n')
        }
        return processName?.contains(":") != true
    }

    /**
     * Compares dotted versions part by part as numbers ("1.3.9" < "1.3.24"); a missing part counts
     * as 0. Returns -1 when first < second, 1 when first > second, else 0.
     */
    fun compareVersion(first: String?, second: String?): Int {
        val firstParts = first.orEmpty().split(".")
        val secondParts = second.orEmpty().split(".")
        for (i in 0 until maxOf(firstParts.size, secondParts.size)) {
            val a = firstParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = secondParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != b) {
                return if (a < b) -1 else 1
            }
        }
        return 0
    }
}
