/*
 * Launches the intent with a plain startActivity call, but only qualifies on devices whose
 * manufacturer is Xiaomi; fix separately hands a context to Reflection.unseal.
 */
package com.renvivex.cc.util.starter

import android.content.Context
import android.content.Intent
import android.os.Build

import me.weishu.reflection.Reflection

/**
 * StarterByHookMi
 */
class StarterByHookMi: Starter() {

    companion object {
        fun fix(context: Context) {
            Reflection.unseal(context)
        }
    }

    override fun handle(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    override fun satisfy(): Boolean {
        // The comparison ignores case, so "xiaomi" also matches.
        return "Xiaomi".equals(Build.MANUFACTURER, true)
    }
}
