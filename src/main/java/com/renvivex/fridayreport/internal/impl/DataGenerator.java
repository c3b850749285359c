/*
 * Builds the JSON body and the HTTP headers for an upload request. createRequestObjects wraps the
 * caller's serialized event objects in an array under "$sp" and adds an empty "$tp" object. It
 * also adds a "$cp" object of common parameters, which createCPObject assembles from user, device,
 * application and network maps plus configured common properties. Device and application maps are
 * static caches filled on first use while empty, whereas user and network maps are rebuilt on
 * every request. release clears all four, so the next request recomputes them.
 */
package com.renvivex.fridayreport.internal.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renvivex.fridayreport.AnalyzeConfig;
import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.AppUtil;
import com.renvivex.fridayreport.util.DeviceUtil;
import com.renvivex.fridayreport.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataGenerator {

    private static final String COOKIE_CONTENT_SESSION = "sessionId=1";
    private static final String FRIDAY_VER = "1.2.18";

    /**
     * Shared across calls; the getters below return these maps themselves, and createCPObject
     * copies them with putAll.
     */
    private static HashMap<String, String> sUserInfo = new HashMap<>();
    private static HashMap<String, String> sDeviceInfo = new HashMap<>();
    private static HashMap<String, String> sNetworkInfo = new HashMap<>();
    private static HashMap<String, String> sApplicationInfo = new HashMap<>();

    private DataGenerator() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Each string must be the text of one JSON object, or JSONException propagates and no request
     * is built; an empty list yields an empty "$sp" array.
     */
    public static JSONObject createRequestObjects(List<String> objects) throws JSONException {
        Map<String, Object> requestData = new HashMap<>();

        // 创建$cp
        JSONObject commonParams = createCPObject(ContextHelper.getApplicationContext());
        requestData.put("$cp", commonParams);

        // 创建$sp
        List<JSONObject> objectsList = new ArrayList<>(objects.size());
        for (String object : objects) {
            objectsList.add(new JSONObject(object));
        }
        JSONArray analyzeArray = new JSONArray(objectsList);
        requestData.put("$sp", analyzeArray);

        // 创建$tp
        JSONObject thirdParty = new JSONObject();
        requestData.put("$tp", thirdParty);

        return new JSONObject(requestData);
    }

    public static Map<String, String> createHeaderMap() {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Friday-Appid", AnalyzeConfig.getAppKey());
        headers.put("X-Friday-Time", Long.toString(System.currentTimeMillis()));
        headers.put("X-Friday-Ver", FRIDAY_VER);
        headers.put("Cookie", createCookieContent());

        // Configured head params are added last, so a key they share with the built-in ones, such
        // as Cookie, replaces the built-in value.
        Map<String, String> httpHeaders = AnalyzeConfig.getHeadParams();
        headers.putAll(httpHeaders);

        return headers;
    }

    private static JSONObject createCPObject(Context context) {
        Map<String, Object> publicParams = new HashMap<>();

        // Maps are merged in order, so on a key clash the later one wins: network over application
        // over device over user. Configured common properties override all of them, whether or not
        // the defaults are included.
        if (AnalyzeConfig.needDefalutPublicInfo()) {
            publicParams.putAll(getUserInfo(context));
            publicParams.putAll(getDeviceInfo(context));
            publicParams.putAll(getApplicationInfo(context));
            publicParams.putAll(getNetworkInfo(context));
        }

        publicParams.putAll(AnalyzeConfig.getCommonProps());

        return new JSONObject(publicParams);
    }

    private static Map<String, String> getUserInfo(Context context) {
        // Rebuilt on every call, so a changed device id or user tid reaches the next request.
        sUserInfo.clear();
        String deviceId = AnalyzeConfig.getDeviceId();
        sUserInfo.put("device_id", deviceId);
        sUserInfo.put("deviceid_md5", MD5.calculateMD5Hex(deviceId));
        // In only-user mode $tid is the configured user tid, or an empty string when that is null
        // or empty; otherwise it repeats the device id.
        if(AnalyzeConfig.isOnlyUser()) {
            String uid = AnalyzeConfig.getUserTid();
            if(TextUtils.isEmpty(uid)) {
                uid = "";
            }
            sUserInfo.put("$tid", uid);
        } else {
            sUserInfo.put("$tid", deviceId);
        }
        return sUserInfo;
    }

    private static Map<String, String> getDeviceInfo(Context context) {
        // Filled once while empty; release empties it, so the next call reads the device again.
        if (sDeviceInfo.size() == 0) {
            Map<String, String> buildInfo = DeviceUtil.getBuildInfo();

            sDeviceInfo.put("device_model", buildInfo.get("device_model"));
            sDeviceInfo.put("os", buildInfo.get("os"));
            sDeviceInfo.put("os_version", buildInfo.get("os_version"));
            sDeviceInfo.put("device_board", buildInfo.get("device_board"));
            sDeviceInfo.put("device_brand", buildInfo.get("device_brand"));
            sDeviceInfo.put("device_manutime", buildInfo.get("device_manutime"));
            sDeviceInfo.put("device_manuid", buildInfo.get("device_manuid"));
            sDeviceInfo.put("device_name", buildInfo.get("device_name"));

            int timezone = DeviceUtil.getTimeZone(context);
            String timezoneStr = Integer.toString(timezone);
            // Only positive offsets get a sign added, since Integer.toString already writes the
            // minus: 8 gives "+8", 0 gives "0", -5 gives "-5".
            if (timezone > 0) {
                timezoneStr = "+" + timezoneStr;
            }
            sDeviceInfo.put("timezone", timezoneStr);

            sDeviceInfo.put("cpu", DeviceUtil.getCpuInfo());
            sDeviceInfo.put("res", DeviceUtil.getScreenResolution(context));

            // Relies on the returned array holding country at index 0 and language at index 1.
            String[] locales = DeviceUtil.getLocaleInfo(context);
            sDeviceInfo.put("country", locales[0]);
            sDeviceInfo.put("language", locales[1]);
        }

        return sDeviceInfo;
    }

    private static HashMap<String, String> getNetworkInfo(Context context) {
        // Cleared and refilled on every call, since network state can change between requests.
        sNetworkInfo.clear();

        sNetworkInfo.put("carrier", DeviceUtil.getCarrier(context));
        // Index 0 is the access type and index 1 the subtype; a null or empty entry is sent as an
        // empty string, so both keys are present in every request.
        String[] networkArray = DeviceUtil.getNetworkAccessInfo(context);

        String access = "";
        if (!TextUtils.isEmpty(networkArray[0])) {
            access = networkArray[0];
        }
        sNetworkInfo.put("access", access);

        String accessSubType = "";
        if (!TextUtils.isEmpty(networkArray[1])) {
            accessSubType = networkArray[1];
        }
        sNetworkInfo.put("access_subtype", accessSubType);

        return sNetworkInfo;
    }

    private static HashMap<String, String> getApplicationInfo(Context context) {
        // Cached like device info. The flavor, custom OS version and custom device model keys are
        // added only when the config returns non-null, so a missing key means the value is unset.
        if (sApplicationInfo.size() == 0) {
            sApplicationInfo.clear();

            sApplicationInfo.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
            sApplicationInfo.put("package_name", context.getPackageName());
            sApplicationInfo.put("app_version", AppUtil.getVersionName(context));
            sApplicationInfo.put("sdk_type", "Android");

            String flavor = AnalyzeConfig.getFlavor();
            if(flavor != null) {
                sApplicationInfo.put("flavor", flavor);
            }

            String customOsVersion = AnalyzeConfig.getCustomOSVersion();
            if(customOsVersion != null) {
                sApplicationInfo.put("custom_os_version", customOsVersion);
            }

            String customDeviceModel = AnalyzeConfig.getCustomDeviceModel();
            if(customDeviceModel != null) {
                sApplicationInfo.put("custom_device_model", customDeviceModel);
            }
        }
        return sApplicationInfo;
    }

    /**
     * Clears the cached maps in place, so the next request rebuilds device and application info as
     * well.
     */
    public static void release() {
        if(sDeviceInfo != null) {
            sDeviceInfo.clear();
        }

        if(sNetworkInfo != null) {
            sNetworkInfo.clear();
        }

        if(sApplicationInfo != null) {
            sApplicationInfo.clear();
        }

        if(sUserInfo != null) {
            sUserInfo.clear();
        }
    }

    /**
     * Returns a fixed cookie string; it becomes the Cookie header unless head params override it.
     */
    private static String createCookieContent() {
        return COOKIE_CONTENT_SESSION;
    }
}
