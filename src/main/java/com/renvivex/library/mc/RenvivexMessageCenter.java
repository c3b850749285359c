package com.renvivex.library.mc;

import android.content.Context;

import com.renvivex.library.mc.core.MessageCenterCore;
import com.renvivex.library.mc.data.MCConfiguration;

import java.util.Map;

/**
 * 消息中心对外提供的接口
 */
public class RenvivexMessageCenter {

    private RenvivexMessageCenter() {
    }

    public static void init(Context context) {
        MessageCenterCore.init(context);
    }

    /**
     * Options win over the manifest meta-data of the same name (RENVIVEX_MC_APP_ID, ...).
     */
    public static void connect(Context context, Map<String, String> options) {
        MessageCenterCore.connect(context, options);
    }

    /**
     * The app id of the last connect; null before it.
     */
    public static String getAppId() {
        return MCConfiguration.getAppId();
    }

    public static boolean isConnected() {
        return MessageCenterCore.isConnected();
    }

    /**
     * The cid the message center handed out; "" before the first connection.
     */
    public static String getCID() {
        return MCConfiguration.getCid();
    }
}
