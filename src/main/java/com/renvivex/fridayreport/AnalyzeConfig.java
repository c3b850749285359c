/*
 * Holds the SDK's process-wide settings in static fields with setters and getters, so values set
 * before the agent starts are the ones it reads later. Two getters fill their value lazily on
 * first read: the device id and the app key are resolved through the application context held by
 * ContextHelper and then cached, so after that first read only a setter or release changes them.
 * Some setters validate input and silently keep the old value when it fails, and release puts most
 * fields back to their starting values.
 */
package com.renvivex.fridayreport;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.AppUtil;
import com.renvivex.fridayreport.util.DeviceUtil;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalyzeConfig {

    public static final String SDK_TYPE = "Android";
    public static final String SDK_VERSION = "1.2.18";

    private static String sAppKey;
    private static boolean sNeedCatchANRException;
    private static boolean sNeedCatchUncaughtException;
    /**
     * Gap in milliseconds: 30 * 1000 gives 30000, and setSessionMillis keeps the value above zero.
     */
    private static long sessionMillis = 30 * 1000;
    /**
     * getHeadParams hands out this same map, so entries added or removed through the returned map
     * are seen by every later reader.
     */
    private static HashMap<String, String> sHeadParams = new HashMap<>();
    private static String sCustomOSVersion = null;
    private static String sCustomDeviceModel = null;
    /**
     * Null means not yet resolved: the first getDeviceId call replaces it, and it stays non-null
     * until setDeviceId(null) or release.
     */
    private static String sDeviceId = null;
    private static String sDeviceMac = null;
    private static String sFlavor = null;
    private static Map<String, Object> sCommonProps = new HashMap<>();
    /**
     * Stays zero until setReportInterval accepts a value above 30000.
     */
    private static long sReportInterval = 0;
    private static boolean sOnlyUser = false;
    private static String sUserTid = null;
    private static boolean sIsRecordSessionDuration = true;
    private static boolean sIsReportWhenExit = true;
    private static String sAppCode = null;
    private static boolean sIsNeedUpdateProxy = false;
    private static String sFunctype = "friday";
    /**
     * Read only while sDeviceId is still null, so setsNeedDefaltDeviceId must be called before the
     * first getDeviceId call to have any effect.
     */
    private static boolean sNeedDefaultDeviceId = false;
    private static boolean sNeedDefaultPublicInfo = true;

    /**
     * Public and not final, so any code can reassign it.
     */
    public static String OLD_APP_CODE = "ifp-android-friday";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private AnalyzeConfig() {
        throw new IllegalAccessError(Define.UTILITY_CLASS);
    }

    /**
     * Resets fields to the same values as their declarations and empties the two maps in place
     * rather than replacing them. sIsRecordSessionDuration, sIsReportWhenExit and sFunctype are
     * not touched, so they keep whatever was last set.
     */
    public static void release() {
        sAppKey = null;
        sNeedCatchANRException = false;
        sNeedCatchUncaughtException = false;
        sessionMillis = 30 * 1000;
        sHeadParams.clear();
        sCustomOSVersion = null;
        sCustomDeviceModel = null;
        sDeviceId = null;
        sDeviceMac = null;
        sFlavor = null;
        sCommonProps.clear();
        sReportInterval = 0;
        sOnlyUser = false;
        sUserTid = null;
        sAppCode = null;
        sIsNeedUpdateProxy = false;
        sNeedDefaultDeviceId = false;
        sNeedDefaultPublicInfo = true;
    }

    public static void setCatchUncaughtException(boolean needCatchUncaughtException) {
        sNeedCatchUncaughtException = needCatchUncaughtException;
    }

    public static boolean getCatchUncaughtException() {
        return sNeedCatchUncaughtException;
    }

    public static boolean isNeedCatchANRException() {
        return sNeedCatchANRException;
    }

    public static void setNeedCatchANRException(boolean needCatchANRException) {
        AnalyzeConfig.sNeedCatchANRException = needCatchANRException;
    }

    public static void setSessionMillis(long continueSessionMillis) {
        // Zero or negative values are logged and dropped, keeping the previous value; for example,
        // -5 leaves the 30000 default in place.
        if (continueSessionMillis <= 0) {
            LogUtil.e("ContinueSessionMillis <= 0");
            return;
        }
        AnalyzeConfig.sessionMillis = continueSessionMillis;
    }

    public static long getSessionMillis() {
        return sessionMillis;
    }

    public static void setRecordSessionDuration(boolean isRecordSessionDuration) {
        AnalyzeConfig.sIsRecordSessionDuration = isRecordSessionDuration;
    }

    public static boolean isRecordSessionDuration() {
        return sIsRecordSessionDuration;
    }

    public static boolean isReportWhenExit() {
        return sIsReportWhenExit;
    }

    public static void setReportWhenExit(boolean isReportWhenExit) {
        AnalyzeConfig.sIsReportWhenExit = isReportWhenExit;
    }

    public static void addHeadParam(String key, String value) {
        AnalyzeConfig.sHeadParams.put(key, value);
    }

    public static Map<String, String> getHeadParams() {
        return AnalyzeConfig.sHeadParams;
    }

    public static void setCustomOSVersion(String customOSVersion) {
        AnalyzeConfig.sCustomOSVersion = customOSVersion;
    }

    public static String getCustomOSVersion() {
        return AnalyzeConfig.sCustomOSVersion;
    }

    public static void setCustomDeviceModel(String customDeviceModel) {
        AnalyzeConfig.sCustomDeviceModel = customDeviceModel;
    }

    public static String getCustomDeviceModel() {
        return AnalyzeConfig.sCustomDeviceModel;
    }

    public static void setDeviceId(String deviceId) {
        AnalyzeConfig.sDeviceId = deviceId;
    }

    public static String getDeviceId() {
        // Resolves only once. If no id was set, it asks DeviceUtil only when the default-id flag
        // is on and otherwise stores an empty string. Either result is cached, so turning the flag
        // on later changes nothing until setDeviceId or release clears the field.
        if (sDeviceId == null) {
            sDeviceId = sNeedDefaultDeviceId ? DeviceUtil.getDeviceId(ContextHelper.getApplicationContext()) : "";
        }
        return sDeviceId;
    }

    public static void setsNeedDefaltDeviceId() {
        sNeedDefaultDeviceId = true;
    }

    public static void clearDefaultPublicInfo() {
        sNeedDefaultPublicInfo = false;
    }

    public static boolean needDefalutPublicInfo() {
        return sNeedDefaultPublicInfo;
    }

    public static String getAppKey() {
        // Looked up through AppUtil with the application context on first read and then cached;
        // calling setAppKey beforehand skips the lookup. A null lookup result is not cached, so
        // the next call tries again.
        if (sAppKey == null) {
            sAppKey = AppUtil.getAppKey(ContextHelper.getApplicationContext());
        }
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        AnalyzeConfig.sAppKey = appKey;
    }

    public static String getFlavor() {
        return sFlavor;
    }

    public static void setFlavor(String flavor) {
        AnalyzeConfig.sFlavor = flavor;
    }

    /**
     * A later put with the same key overwrites the earlier value.
     */
    public static void addCommonProps(String key, Object value) {
        sCommonProps.put(key, value);
    }

    public static Map<String, Object> getCommonProps() {
        return sCommonProps;
    }

    public static void setReportInterval(long reportInterval) {
        // Only values strictly above 30000 are stored; for example, 30001 is kept, while 30000 or
        // less is ignored without a log.
        if (reportInterval > 30 * 1000) {
            AnalyzeConfig.sReportInterval = reportInterval;
        }
    }

    public static long getReportInterval() {
        return sReportInterval;
    }

    /**
     * Forwards to LogUtil instead of storing a field here, so release does not reset it.
     */
    public static void setLog(boolean isLog) {
        LogUtil.setLog(isLog);
    }

    public static boolean isLog() {
        return LogUtil.isLog();
    }

    public static void setOnlyUser(boolean onlyUser) {
        AnalyzeConfig.sOnlyUser = onlyUser;
    }

    public static boolean isOnlyUser() {
        return sOnlyUser;
    }

    public static void setUserTid(String userTid) {
        AnalyzeConfig.sUserTid = userTid;
    }

    public static String getUserTid() {
        return sUserTid;
    }

    public static String getAppCode() {
        return sAppCode;
    }

    public static void setAppCode(String appCode) {
        AnalyzeConfig.sAppCode = appCode;
    }

    public static boolean isIsNeedUpdateProxy() {
        return sIsNeedUpdateProxy;
    }

    public static void setIsNeedUpdateProxy(boolean isNeedUpdateProxy) {
        AnalyzeConfig.sIsNeedUpdateProxy = isNeedUpdateProxy;
    }

    public static String getFunctype() {
        return sFunctype;
    }

    public static void setFunctype(String functype) {
        AnalyzeConfig.sFunctype = functype;
    }
}
