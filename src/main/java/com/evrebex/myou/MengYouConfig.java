/*
 * Holds process-wide SDK settings in static fields: fixed timeout, retry and version constants,
 * app keys, device identifiers, the cache-clearing choice and the TV switch. The getters for app
 * key, monitor key, device ID and MAC fill their field on first read from AppUtil or DeviceUtil,
 * so a value set through a setter beforehand is used instead. Setters reject null with a logged
 * error and keep the old value. getHostName picks one of two hosts from the TV switch, so
 * setTVConfig has to run before any code that reads the host name.
 */
package com.evrebex.myou;

import android.content.Context;

import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.ToastUtil;

public class MengYouConfig {

	/**
	 * 连接超时
	 */
	public static final int TIMEOUT_MS = 10 * 1000;

	/**
	 * 重新发送次数
	 */
	public static final int NUM_RETRY = 1;

	/**
	 * SDK来源
	 */
	public static final String SDK_TYPE = "Android";

	/**
	 * SDK版本
	 */
	public static final String SDK_VERSION = "1.0";

	/**
	 * 应用appkey
	 */
	private static String sAppKey;

	/**
	 * 设备ID
	 */
	private static String sDeviceId;

	/**
	 * 设备mac
	 */
	private static String sDeviceMac;

	/**
	 * 监测通知管理appkey
	 */
	private static String sMonitorAppKey;

	/**
	 * 缓存目录名
	 */
	static final String DEFAULT_CACHE_DIR = "myou_cache";

	/**
	 * Default host returned by getHostName when the TV switch is off; TV_HOST below is used when
	 * it is on.
	 */
	static final String MYOU_HOST = "update-service.example";

	static final String TV_HOST = "tv-download.example";

	/**
	 * 设置检测到无更新是否删除缓存文件
	 */
	private static boolean sIsClearCacheWhenNoUpdate = true;

	/**
	 * 是否是彩电的请求（兼容代码）
	 */
	private static boolean sIsTVConfig = false;

	/**
	 * 获取应用appkey
	 *
	 * @param context
	 * @return
	 */
	public static String getAppKey(Context context) {

		// Only a read while the field is null queries AppUtil; after that, the cached key is
		// returned until setAppKey replaces it.
		if (sAppKey == null) {
			sAppKey = AppUtil.getAppKey(context);
		}
		return sAppKey;
	}

	/**
	 * 获取监测appkey
	 *
	 * @param context
	 * @return
	 */
	public static String getMonitorAppKey(Context context) {

		if (sMonitorAppKey == null) {
			sMonitorAppKey = AppUtil.getMonitorAppKey(context);
		}
		return sMonitorAppKey;
	}

	/**
	 * 设置应用appkey
	 *
	 * @param appKey
	 */
	public static void setAppKey(String appKey) {

		// Rejecting null keeps any key already set or loaded, so a later getAppKey does not fall
		// back to AppUtil.
		if (appKey == null) {
			LogUtil.e("appkey 为null");
			return;
		}
		MengYouConfig.sAppKey = appKey;
	}

	/**
	 * 设置监测appkey
	 *
	 * @param monitorAppKey
	 */
	public static void setMonitorAppKey(String monitorAppKey) {

		if (monitorAppKey == null) {
			LogUtil.e("monitorAppkey 为null");
			return;
		}
		MengYouConfig.sMonitorAppKey = monitorAppKey;
	}

	/**
	 * 设置设备id
	 *
	 * @param id
	 */
	public static void setDeviceId(String id) {

		if (id == null) {
			LogUtil.e("设备Id 为null");
			return;
		}
		MengYouConfig.sDeviceId = id;
	}

	/**
	 * 获取设备id
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {

		if (sDeviceId == null) {

			// A null context returns an empty string without caching it, so a later call with a
			// real context can still load the ID.
			if (context == null) {
				LogUtil.e("上下文为null");
				return "";
			} else {
				sDeviceId = DeviceUtil.getDeviceId(context);
			}
		}
		return sDeviceId;
	}

	/**
	 * 设置检测到无更新时是否清除缓存文件
	 * 
	 * @param isClear
	 */
	public static void setClearCacheWhenNoUpdate(boolean isClear) {

		sIsClearCacheWhenNoUpdate = isClear;
	}

	/**
	 * 获取检测到无更新时是否清除缓存文件
	 * 
	 * @return
	 */
	public static boolean getClearCacheWhenNoUpdate() {

		return sIsClearCacheWhenNoUpdate;
	}

	/**
	 * 设置设备mac地址
	 * 
	 * @param mac
	 */
	public static void setDeviceMac(String mac) {

		if (mac == null) {
			LogUtil.e("deviceMac 为null");
			return;
		}
		MengYouConfig.sDeviceMac = mac;
	}

	/**
	 * 获取设备mac地址
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceMac(Context context) {

		if (sDeviceMac == null) {

			if (context == null) {
				LogUtil.e("上下文为null");
				return "";
			} else {
				sDeviceMac = DeviceUtil.getDeviceMac(context);
			}
		}
		return sDeviceMac;
	}

	/**
	 * 获取服务器hostname
	 *
	 * @return
	 */
	public static String getHostName() {

		// Evaluated on every call, but a caller that stores the result keeps the host chosen at
		// that moment, as AnalyzeConfig's URL constants do.
		return sIsTVConfig? TV_HOST : MYOU_HOST;
	}

	/**
	 * 设置是否为彩电SDK
	 * 
	 * @param isTVConfig
	 */
	public static void setTVConfig(boolean isTVConfig) {

		sIsTVConfig = isTVConfig;
	}

	/**
	 * 是否为彩电SDK
	 * 
	 * @return
	 */
	public static boolean isTVConfig() {

		return sIsTVConfig;
	}

	/**
	 * 设置日志开关
	 *
	 * @param flag true 打开日志,false 关闭日志
	 */
	public static void setLog(boolean flag) {
		LogUtil.setLog(flag);
	}

	public static void setToast(boolean flag) {
		ToastUtil.setToast(flag);
	}
}
