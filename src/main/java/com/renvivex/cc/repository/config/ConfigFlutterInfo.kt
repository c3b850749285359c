/*
 * Reads values written by the Flutter side from the default MMKV store: protocol agreement, a
 * debug switch and two server base URLs. On first construction it copies those keys once from
 * Flutter's shared_preferences file, where the plugin prefixes each key with "flutter.". It then
 * sets a flag so that later instances skip the copy.
 */
package com.renvivex.cc.repository.config

import android.content.Context
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.repository.model.ProtocolInfo
import com.tencent.mmkv.MMKV

open class ConfigFlutterInfo {

    companion object {

        private var INSTANCE: ConfigFlutterInfo? = null
        /**
         * One lazily created instance, so the migration in init runs only when it is first built.
         */
        fun getInstance(): ConfigFlutterInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigFlutterInfo()
            }
            return INSTANCE!!
        }

        private const val FLUTTER_FILE_NAME = "FlutterSharedPreferences"
        private const val FLUTTER_PREFIX = "flutter."

        private const val KEY_USER_AGREE = "key_user_agree_"
        private const val KEY_SERVER_IP = "key_server_ip"
        private const val KEY_PLATFORM_SERVER_IP = "key_platform_server_ip"
        private const val KEY_MANUAL_DEBUG_SWITCH = "key_manual_debug_switch"
    }

    private val mFlutterMMKV = MMKV.defaultMMKV()
    private val mFlutterSpf = CloudClassApplication.getInstance().applicationContext.getSharedPreferences(FLUTTER_FILE_NAME, Context.MODE_PRIVATE)

    // 仅首次将 FlutterSharedPreferences 中的数据迁移到 MMKV
    init {
        // Only agreement type 0 is copied. Other types read 0 until something writes them to MMKV.
        if (!mFlutterMMKV.getBoolean("transformed_mmkv_android", false)) {
            mFlutterMMKV.putLong(
                "key_user_agree_0",
                mFlutterSpf.getLong("${FLUTTER_PREFIX}key_user_agree_0", 0L)
            )
            mFlutterMMKV.putBoolean(
                KEY_MANUAL_DEBUG_SWITCH,
                mFlutterSpf.getBoolean("$FLUTTER_PREFIX$KEY_MANUAL_DEBUG_SWITCH", false)
            )
            mFlutterMMKV.putString(
                KEY_SERVER_IP,
                mFlutterSpf.getString("$FLUTTER_PREFIX$KEY_SERVER_IP","https://campus.school-cloud.example/mis-cloud-mobile-server/")
            )
            mFlutterMMKV.putString(
                KEY_PLATFORM_SERVER_IP,
                mFlutterSpf.getString("$FLUTTER_PREFIX$KEY_PLATFORM_SERVER_IP","https://account.school-cloud.example/platform-account/")
            )
            mFlutterMMKV.putBoolean(
                "transformed_mmkv_android",
                true
            )
        }
    }

    /**
     * Agreement is stored as a Long, the way Flutter stores ints, and narrowed to Int. 0 means not
     * agreed. For example, type 0 builds the key key_user_agree_0.
     */
    fun getAgreeProtocol(protocolType: Int): Int {
        val agreeKey = "$KEY_USER_AGREE${protocolType}"
        return mFlutterMMKV.getLong(agreeKey, 0L).toInt()
    }

    fun hasAgreePrivacyProtocol() = getAgreeProtocol(ProtocolInfo.PRIVACY_TYPE) != 0

    fun setAgreePrivacyProtocol() {
        // Writes version 1 under the type 0 key, the same key SDKInitializeHelper.start reads,
        // which lets step 1 of the SDK setup run.
        mFlutterMMKV.putLong("key_user_agree_0", 1L).commit()
    }

    fun getManualDebugSwitch(): Boolean {
        return mFlutterMMKV.getBoolean(KEY_MANUAL_DEBUG_SWITCH, false)
    }

    fun getBaseServerIP(): String {
        // The elvis operator repeats the default in case MMKV returns null.
        return mFlutterMMKV.getString(KEY_SERVER_IP, "https://campus.school-cloud.example/mis-cloud-mobile-server/") ?: "https://campus.school-cloud.example/mis-cloud-mobile-server/"
    }

    fun getPlatformServerIP(): String {
        return mFlutterMMKV.getString(KEY_PLATFORM_SERVER_IP, "https://account.school-cloud.example/platform-account/") ?: "https://account.school-cloud.example/platform-account/"
    }

}
