/*
 * Stores a single debug environment URL in its own private preferences file, through a lazily
 * created shared instance.
 */
package com.renvivex.cc.repository.config

import android.content.Context
import com.renvivex.cc.CloudClassApplication

/**
 * 工具性配置信息存取的类
 * <ul>
 * <li>{@link #setDebugCurrentUrl}存储当前环境的url地址
 * <li>{@link #getDebugCurrentUrl}获取存储的url地址
 * </ul>
 */

class ConfigToolInfo {
    companion object {

        private const val DEBUG_CURRENT_URL = "current-url"

        private var INSTANCE: ConfigToolInfo? = null
        fun getInstance(): ConfigToolInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigToolInfo()
            }
            return INSTANCE!!
        }

        private const val FILE_NAME = "config-debug-info"
    }

    private val mSpf = CloudClassApplication.getInstance().applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setDebugCurrentUrl(url: String) {
        // commit writes synchronously, so the URL is on disk before this returns.
        mSpf.edit().putString(DEBUG_CURRENT_URL, url).commit()
    }

    fun getDebugCurrentUrl(): String? {
        // Returns the key text itself when no URL has been stored.
        return mSpf.getString(DEBUG_CURRENT_URL, "current-url")
    }

}
