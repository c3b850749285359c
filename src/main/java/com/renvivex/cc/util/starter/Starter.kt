package com.renvivex.cc.util.starter

import android.content.Context
import android.content.Intent
import com.renvivex.cc.util.starter.utils.Utils

/**
 * One way of bringing an activity to the front from the background.
 */
abstract class Starter {

    abstract fun handle(context: Context, intent: Intent)

    /**
     * Whether this way can work on this device.
     */
    abstract fun satisfy(): Boolean

    companion object {
        /**
         * Time each way gets before the callback is asked whether the app is in front.
         */
        private const val JUDGE_DELAY = 1000L

        /**
         * Tries StarterByTask, StarterByHookMi and StarterByNotification in turn, each that
         * satisfies, while callback.judgeResult() is not 0 (the app is not in front yet); then
         * hands the last judgement to callback.result.
         */
        fun startActivityBg(context: Context, intent: Intent, callback: StarterCallback) {
            val starters = listOf(StarterByTask(), StarterByHookMi(), StarterByNotification())
            startNext(context, intent, callback, starters, 0)
        }

        private fun startNext(
            context: Context, intent: Intent, callback: StarterCallback,
            starters: List<Starter>, index: Int
        ) {
            val judgement = callback.judgeResult()
            if (judgement == 0 || index >= starters.size) {
                callback.result(judgement)
                return
            }
            val starter = starters[index]
            if (!starter.satisfy()) {
                startNext(context, intent, callback, starters, index + 1)
                return
            }
            starter.handle(context, intent)
            Utils.delayInMain(JUDGE_DELAY) {
                startNext(context, intent, callback, starters, index + 1)
            }
        }
    }
}
