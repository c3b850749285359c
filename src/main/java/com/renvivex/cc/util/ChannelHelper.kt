/*
 * Resolves the app's distribution channel by trying an in-memory cache, then default
 * SharedPreferences, then Walle's reading of the installed package, and finally a caller-given
 * default. A Walle result is saved with the current versionCode, so later runs of the same version
 * read it from preferences, and a versionCode change makes the saved value ignored.
 */
package com.renvivex.cc.util

import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.text.TextUtils
import com.meituan.android.walle.WalleChannelReader

object ChannelHelper {
    const val CHANNEL_DEFAULT = "renvivex"
    private const val CHANNEL_KEY = "channel"
    private const val CHANNEL_VERSION_KEY = "channel_version" //渠道版本号key
    private const val TAG = "ChannelHelper"

    /**
     * Process-wide cache; it stays empty when every lookup misses, so the default is never cached
     * and later calls retry both sources.
     */
    private var mChannel: String? = null

    fun getChannel(context: Context): String {
        return getChannel(context, CHANNEL_DEFAULT)
    }

    fun getChannel(context: Context, defaultChannel: String): String {
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel!!
        }
        mChannel = getChannelBySharedPreferences(context)
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel!!
        }
        mChannel = getChannelWithWalle(context)
        if (!TextUtils.isEmpty(mChannel)) {
            saveChannelBySharedPreferences(context, mChannel!!)
            return mChannel!!
        }
        // The default is returned but not stored, so a later call can pass a different default and
        // get that one.
        return defaultChannel
    }

    /**
     * 通过 Walle 从安装包中读取渠道信息
     */
    private fun getChannelWithWalle(context: Context): String? {
        return WalleChannelReader.getChannelInfo(context)?.channel
    }

    /**
     * 通过SharedPreferences来优化 对于同一个版本的渠道不必每一次都去查看多次，这样操作，需要注意一点就是
     * versionCode 一定要修改
     */
    private fun saveChannelBySharedPreferences(context: Context, channel: String?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(CHANNEL_KEY, channel)
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context))
        editor.commit()
    }

    private fun getChannelBySharedPreferences(context: Context): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        //获取当前包名对应的版本号
        val versionCode = getVersionCode(context)
        // -1 means the package lookup failed; returning "" makes getChannel fall through to Walle.
        if (versionCode == -1) {
            return ""
        }
        //获取sp里面存储的 渠道versionCode
        val spVersionCode = preferences.getInt(CHANNEL_VERSION_KEY, -1)
        if (spVersionCode == -1) {
            return ""
        }
        // Example: a value saved under 12 while 13 is installed gives "", so the channel is read
        // from the package again after an update.
        return if (versionCode == spVersionCode) preferences.getString(CHANNEL_KEY, "") else ""
    }

    /**
     * @return 版本号，获取失败时返回 -1
     */
    private fun getVersionCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (ignore: PackageManager.NameNotFoundException) {
            -1
        }
    }
}
