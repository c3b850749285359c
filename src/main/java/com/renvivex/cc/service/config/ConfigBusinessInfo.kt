/*
 * Keeps a per-version budget of upgrade prompts and reads a user-agreement flag. The agreement
 * flag comes from the preferences file that Flutter's shared_preferences plugin writes, so its key
 * carries the "flutter." prefix and reads false when absent. canUpgrade records a newly seen
 * target version with a budget of 3 and returns true. For an already stored version it returns
 * whether any budget remains. decrementUpgradeTimes spends one unit, and both methods share the
 * "upgrade-times" key.
 */
package com.renvivex.cc.service.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.renvivex.cc.CloudClassApplication

class ConfigBusinessInfo {

    private val upgradePrefs: SharedPreferences = CloudClassApplication.getInstance().applicationContext.getSharedPreferences(
        "config-b-info",
        Context.MODE_PRIVATE
    )

    private val flutterPrefs: SharedPreferences = CloudClassApplication.getInstance().applicationContext.getSharedPreferences(
        "FlutterSharedPreferences",
        Context.MODE_PRIVATE
    )

    companion object {
        private var instance: ConfigBusinessInfo? = null

        fun getInstance(): ConfigBusinessInfo {
            if (instance == null) {
                instance = ConfigBusinessInfo()
            }
            return instance!!
        }
    }

    fun canUpgrade(targetVersion: String): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        val lastTargetVersion = upgradePrefs.getString("upgrade-version", "")
        Log.d("config_b", "get upgrade lastTargetVersion : $lastTargetVersion")
        // A different version, including the first call when nothing is stored, resets the budget.
        // For example, after three decrements for "2.0", canUpgrade("2.0") is false until another
        // version arrives.
        if (lastTargetVersion != targetVersion) {
            upgradePrefs.edit()
                .putInt("upgrade-times", 3)
                .putString("upgrade-version", targetVersion)
                .putLong("upgrade-timestamp", currentTimestamp)
                .apply()
            return true
        }
        val lastTimes: Int = upgradePrefs.getInt("upgrade-times", 3)

        Log.d("config_b", "the real rest times : $lastTimes")
        return lastTimes > 0
    }

    fun isUserAgreed() : Boolean {
        return flutterPrefs.getBoolean("flutter.key_user_agree", false)
    }

    fun decrementUpgradeTimes() {
        val lastTimes: Int = upgradePrefs.getInt("upgrade-times",3)
        // Floors the count at zero, so repeated calls never push it negative.
        if (lastTimes <= 0) {
            return
        }
        val currentTimestamp = System.currentTimeMillis()
        upgradePrefs.edit().putInt("upgrade-times",lastTimes - 1).putLong("upgrade-timestamp", currentTimestamp).apply()
    }
}
