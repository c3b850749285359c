/*
 * Holds static settings for analytics upload: timeout and retry counts, two POST URLs that differ
 * only in their encrypt query parameter, the session continuation window, storage keys, the cache
 * directory name and the activity-duration switch. The URLs are built once, when this class is
 * initialized, from MengYouConfig.getHostName() at that moment, so a TV switch made later does not
 * change them.
 */
package com.evrebex.myou.analyze;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.util.LogUtil;

public class AnalyzeConfig {

	/**
	 * 连接超时
	 */
	static final int TIMEOUT_MS = 10 * 1000;

	/**
	 * 重新发送次数
	 */
	static final int NUM_RETRY = 1;

	static final String POST_URL_ENCRYPT = "http://" + MengYouConfig.getHostName()
			+ "/api/v1/analyze?encrypt=1";

	static final String POST_URL_NONENCRYPT = "http://" + MengYouConfig.getHostName()
			+ "/api/v1/analyze?encrypt=0";

	/**
	 * 连续计算时间间隔
	 */
	static long CONTINUE_SESSION_MILLIS = 30 * 1000;

	/**
	 * 传输数据时是否加密
	 */
	static boolean encrypt = false;

	/**
	 * 启动Session ID的存储键
	 */
	static final String LAUNCH_SESSION_ID = "launch_session_id";

	/**
	 * 最近一次Session启动时间的存储键
	 */
	final static String LAUNCH_DATETIME = "launch_datetime";

	/**
	 * 缓存目录名
	 */
	static final String DEFAULT_CACHE_DIR = "myou_cache";

	/**
	 * 是否开启页面时长计算
	 */
	static boolean ACTIVITY_DURATION_OPEN = true;

	/**
	 * 设置session计算时间间隔
	 *
	 * @param continueSessionMillis
	 */
	public static void setContinueSessionMillis(long continueSessionMillis) {
		// Zero or negative values are rejected and the previous window is kept, by default 30 000
		// ms.
		if (continueSessionMillis <= 0) {
			LogUtil.e("ContinueSessionMillis <= 0");
			return;
		}
		AnalyzeConfig.CONTINUE_SESSION_MILLIS = continueSessionMillis;
	}

	/**
	 * 设置参数加密
	 *
	 * @param encrypt
	 *            是否开启参数加密,默认不加密, true 启动参数加密 false 不启动参数加密
	 */
	public static void enableEncrypt(boolean encrypt) {
		AnalyzeConfig.encrypt = encrypt;
	}

	public static boolean isEncrypt() {
		return encrypt;
	}
}
