/*
 * Holds the message-center settings that loadConfiguration fills in one pass, taking each key from
 * the passed map first and otherwise from Utils.getMetaData on the core application context.
 * Outside this object every property is read-only. cid and deviceId are both parsed from
 * mDeviceInfo, which packs the client id, app id and device id into one "__"-joined string. The
 * cid setter writes that string and the getters read it back, returning "" when the stored parts
 * no longer match the current configuration. loadConfiguration should run before cid is set,
 * because the setter embeds the appId loaded at that time.
 */
package com.renvivex.library.mc.data

import android.content.Context
import com.renvivex.library.mc.common.MCLog
import com.renvivex.library.mc.common.Utils
import com.renvivex.library.mc.core.MessageCenterCore

internal object MCConfiguration {

    /**
     * Used by domain only when RENVIVEX_MC_DOMAIN is found in neither the map nor the metadata.
     */
    private const val DEFAULT_DOMAIN = "mc.messagecenter.example"

    @JvmStatic
    var appId: String? = null
        private set
    @JvmStatic
    var forceData: String? = null
        private set
    @JvmStatic
    var rawData: String? = null
        private set
    @JvmStatic
    var platformId: Int? = null
        private set
    var initUid: String? = null
        private set
    var initDid: String? = null
        private set
    var initToken: String? = null
        private set
    var initGuestId: String? = null
        private set
    @JvmStatic
    var extra: String? = null
        private set

    var vendorDeviceToken: String? = null
        private set

    private var mDomain: String? = null

    @JvmStatic
    val domain get() = mDomain ?: DEFAULT_DOMAIN

    @JvmStatic
    var silenceUncaughtException: Boolean = false
        private set

    private var mConfiguredDeviceId: String? = null

    // Stored as "cid__appId__deviceId"
    private var mDeviceInfo: String? = null

    fun loadConfiguration(configurationMap: Map<String, String>?) {
        // appId is the only required key. If it is missing, the throw stops the load and none of
        // the keys after it are read.
        appId =
            loadStringConfiguration(configurationMap, "RENVIVEX_MC_APP_ID")
                ?: throw IllegalStateException("No app id RENVIVEX_MC_APP_ID in AndroidManifests.xml")
        initDid = loadStringConfiguration(configurationMap, "INIT_DID")
        initUid = loadStringConfiguration(configurationMap, "INIT_UID")
        initToken = loadStringConfiguration(configurationMap, "INIT_TOKEN")
        initGuestId = loadStringConfiguration(configurationMap, "INIT_GUEST_ID")
        mDomain = loadStringConfiguration(configurationMap, "RENVIVEX_MC_DOMAIN")
        rawData = loadStringConfiguration(configurationMap, "RENVIVEX_MC_RAW_DATA")
        // A non-numeric value such as "12a" becomes null through toIntOrNull and does not throw.
        platformId =
            loadStringConfiguration(configurationMap, "RENVIVEX_MC_PLATFORM_ID")?.toIntOrNull()
        forceData = loadStringConfiguration(configurationMap, "RENVIVEX_MC_FORCE_DATA")
        extra = loadStringConfiguration(configurationMap, "RENVIVEX_MC_EXTRAS")
        // toBoolean is true only for "true", ignoring case, so values such as "yes" or "1" give
        // false.
        silenceUncaughtException =
            loadStringConfiguration(configurationMap, "SILENCE_UNCAUGHT_EXCEPTION")?.toBoolean()
                ?: false
        mConfiguredDeviceId = loadStringConfiguration(configurationMap, "DEVICE_ID")
        vendorDeviceToken = loadStringConfiguration(configurationMap, "DEVICE_TOKEN");
    }

    private fun loadStringConfiguration(
        configurationMap: Map<String, String>?,
        key: String
    ): String? {
        // A key present in the map wins even when its value is an empty string; metadata is
        // consulted only when the map is null or has no entry.
        var result = configurationMap?.get(key)
        if (result == null) {
            result = Utils.getMetaData(MessageCenterCore.applicationContext, key)?.toString()
        }
        // Token values are not written to the log
        MCLog.fi("Set $key: " + if (key.endsWith("TOKEN")) "***" else result)
        return result
    }

    @JvmStatic
    var cid: String
        get() {
            val deviceInfo = mDeviceInfo
            if (deviceInfo.isNullOrEmpty()) {
                return ""
            }
            // Example: "abc__app1__dev9" splits into cid "abc", app id "app1" and device id
            // "dev9".
            val split = deviceInfo.split("__");
            if (split.size < 3) {
                return ""
            }
            val cid = split[0];
            val appId = split[1];
            val deviceId = split[2];
            // Changing DEVICE_ID or the app id after cid was stored makes this getter return "",
            // because the device id is regenerated here and compared.
            if (deviceId != generateDeviceId(MessageCenterCore.applicationContext) || appId != MCConfiguration.appId) {
                return ""
            }
            return cid
        }
        set(cid) {
            mDeviceInfo =
                cid + "__" + MCConfiguration.appId + "__" + generateDeviceId(MessageCenterCore.applicationContext)
        }

    /**
     * Unlike cid, this getter checks only the app id and returns the device id stored when cid was
     * set, without regenerating it.
     */
    @JvmStatic
    val deviceId: String
        get() {
            val deviceInfo = mDeviceInfo
            if (deviceInfo.isNullOrEmpty()) {
                return ""
            }
            val split = deviceInfo.split("__");
            if (split.size < 3) {
                return ""
            }
            val appId = split[1];
            val deviceId = split[2];
            if (appId != MCConfiguration.appId) {
                return ""
            }
            return deviceId
        }

    /**
     * A configured DEVICE_ID that is null or blank, such as "  ", falls back to Utils.getDeviceId,
     * so the result depends on what loadConfiguration read.
     */
    fun generateDeviceId(context: Context?): String {
        return if (mConfiguredDeviceId == null || mConfiguredDeviceId!!.isBlank()) {
            Utils.getDeviceId(context)
        } else {
            mConfiguredDeviceId!!
        }
    }
}
