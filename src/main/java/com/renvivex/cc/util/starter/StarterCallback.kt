/*
 * Open base class whose result hook does nothing and whose judgeResult returns -2.
 */
package com.renvivex.cc.util.starter

/**
 * StarterCallback
 */
open class StarterCallback {

    open fun result(result: Int) {
    }

    open fun judgeResult(): Int {
        return -2
    }

}
