/*
 * Limits how often the upgrade dialog is shown for each target version. It keeps a remaining
 * count, the target version and a timestamp in a private preferences file. canPopUpgradeDialog is
 * checked first and resets the count to 3 whenever the version differs from the stored one.
 * subtractUpgradeTimes is called each time the dialog is shown, and resetUpgrade or clear restore
 * the allowance.
 */
package com.renvivex.cc.repository.config

import android.content.Context
import android.util.Log
import com.renvivex.cc.CloudClassApplication

class ConfigBusinessInfo {

    companion object {
        private const val TAG = "config_b"

        private var INSTANCE: ConfigBusinessInfo? = null
        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): ConfigBusinessInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigBusinessInfo()
            }
            return INSTANCE!!
        }

        private const val FILE_NAME = "config-b-info"
        private const val KEY_UPGRADE_TIMESTAMP = "upgrade-timestamp"
        private const val KEY_UPGRADE_VERSION = "upgrade-version"
        private const val KEY_UPGRADE_TIMES = "upgrade-times"

        //-----------------------常量-----------------------
        private const val VALUE_DEFAULT_UPGRADE_TIMES = 3
    }

    private val mSpf = CloudClassApplication.getInstance().applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)


    /**
     * Decrements the count and stamps the time, stopping at 0. Starting from the default 3, three
     * calls leave 0, and canPopUpgradeDialog then returns false for the same version.
     */
    fun subtractUpgradeTimes() {
        var rest = mSpf.getInt(KEY_UPGRADE_TIMES, VALUE_DEFAULT_UPGRADE_TIMES)
        if (rest <= 0) return

        val currentTimestamp = System.currentTimeMillis()
        mSpf.edit()
            .putInt(KEY_UPGRADE_TIMES, --rest)
            .putLong(KEY_UPGRADE_TIMESTAMP, currentTimestamp)
            .apply()
    }

    fun canPopUpgradeDialog(targetVersion: String): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        val lastTargetVersion = mSpf.getString(KEY_UPGRADE_VERSION, "")
        Log.d(TAG, "get upgrade lastTargetVersion : $lastTargetVersion")
        // A version that differs from the stored one allows the dialog at once and restarts the
        // count at 3.
        if (lastTargetVersion != targetVersion) {
            mSpf.edit()
                .putInt(KEY_UPGRADE_TIMES, VALUE_DEFAULT_UPGRADE_TIMES)
                .putString(KEY_UPGRADE_VERSION, targetVersion)
                .putLong(KEY_UPGRADE_TIMESTAMP, currentTimestamp)
                .apply()
            return true
        }
        val restTimes = mSpf.getInt(KEY_UPGRADE_TIMES, VALUE_DEFAULT_UPGRADE_TIMES)
        Log.d(TAG, "the real rest times : $restTimes")
        return restTimes > 0
    }

    fun clear() {
        mSpf.edit().clear().apply()
    }

    fun resetUpgrade() {
        mSpf.edit()
            .putInt(KEY_UPGRADE_TIMES, VALUE_DEFAULT_UPGRADE_TIMES)
            .putLong(KEY_UPGRADE_TIMESTAMP, 0)
            .apply()
    }
}
