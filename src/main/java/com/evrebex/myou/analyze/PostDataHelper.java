/*
 * Builds the JSON POST request that uploads analytics events together with device, app and network
 * details. The header merges cached device and app info, network info read fresh on each call, and
 * any custom params set by callers; the body groups event lists under each list's JSON name; the
 * launch array pairs session ids with launch times. getPostRequest is the entry point: it sets two
 * encryption keys, picks the URL by AnalyzeConfig.isEncrypt, builds the payload and wraps it in a
 * request with a fixed header and retry policy. All state is held in static maps shared across
 * calls.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.EncryptUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.http.DefaultRetryPolicy;
import com.evrebex.util.http.Response;
import com.evrebex.util.http.error.AuthFailureError;
import com.evrebex.util.http.error.ResponseError;
import com.evrebex.util.http.request.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHelper {
    /**
     * Device and application maps are filled on their first call and reused afterwards, while the
     * network map is cleared and refilled on every call.
     */
    private static HashMap<String, String> sDeviceInfo = new HashMap<String, String>();
    private static HashMap<String, String> sNetworkInfo = new HashMap<String, String>();
    private static HashMap<String, String> sApplicationInfo = new HashMap<String, String>();

    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Merged last into the header, so a custom key replaces any collected value with the same
     * name.
     */
    private static Map<String, String> customHeadParams = new HashMap<String, String>();

    /**
     * 获取\更新 设备信息
     *
     * @param context
     * @return
     */
    private static HashMap<String, String> getDeviceInfo(Context context) {
        // An empty map means the device info has not been collected yet; once filled, later calls
        // return the same map without touching the context.
        if (sDeviceInfo.size() == 0) {
            sDeviceInfo.clear();
            HashMap<String, String> buildinfo = DeviceUtil.getBuildInfo();
            sDeviceInfo.put("device_model", buildinfo.get("device_model"));
            sDeviceInfo.put("os", buildinfo.get("os"));
            sDeviceInfo.put("os_version", buildinfo.get("os_version"));
            sDeviceInfo.put("device_board", buildinfo.get("device_board"));
            sDeviceInfo.put("device_brand", buildinfo.get("device_brand"));
            sDeviceInfo.put("device_manutime", buildinfo.get("device_manutime"));
            sDeviceInfo.put("device_manuid", buildinfo.get("device_manuid"));
            sDeviceInfo.put("device_name", buildinfo.get("device_name"));

            // Positive offsets get an explicit sign: 8 becomes "+8", while 0 stays "0" and -5
            // stays "-5".
            int timezone = DeviceUtil.getTimeZone(context);
            String timezonestr = "" + timezone;
            if (timezone > 0) {
                timezonestr = "+" + timezonestr;
            }
            sDeviceInfo.put("timezone", timezonestr);
            sDeviceInfo.put("cpu", DeviceUtil.getCpuInfo());
            String deviceId = MengYouConfig.getDeviceId(context);
            sDeviceInfo.put("device_id", deviceId);
            sDeviceInfo.put("resolution", DeviceUtil.getScreenResolution(context));
            sDeviceInfo.put("deviceid_md5", MD5.calculateMD5Hex(deviceId));
            // Index 0 of the locale array is stored as country and index 1 as language.
            String[] locale = DeviceUtil.getLocaleInfo(context);
            sDeviceInfo.put("country", locale[0]);
            sDeviceInfo.put("language", locale[1]);
        }

        return sDeviceInfo;
    }

    // -------------------------------------------------Network
    // Info---------------------------------------------------------------------

    private static HashMap<String, String> getNetworkInfo(Context context) {
        // Rebuilt on every call, so each request carries the carrier and access type current at
        // send time.
        sNetworkInfo.clear();
        sNetworkInfo.put("mc", MengYouConfig.getDeviceMac(context));
        sNetworkInfo.put("carrier", DeviceUtil.getCarrier(context));
        String[] access = DeviceUtil.getNetworkAccessInfo(context);
        // A null or empty access type or subtype is sent as an empty string.
        String accessType = TextUtils.isEmpty(access[0]) ? "" : access[0];
        sNetworkInfo.put("access", accessType);
        String accessSubtype = TextUtils.isEmpty(access[1]) ? "" : access[1];
        sNetworkInfo.put("access_subtype", accessSubtype);
        return sNetworkInfo;
    }

    // -------------------------------------------------Application
    // Info----------------------------------------------------------------------

    private static HashMap<String, String> getApplicationInfo(Context context) {
        if (sApplicationInfo.size() == 0) {
            sApplicationInfo.clear();
            sApplicationInfo.put("appkey", MengYouConfig.getAppKey(context));
            sApplicationInfo.put("version_code", String.valueOf(AppUtil.getVersionCode(context)));
            sApplicationInfo.put("package_name", context.getPackageName());
            sApplicationInfo.put("app_version", AppUtil.getVersionName(context));
            sApplicationInfo.put("sdk_type", "Android");
            sApplicationInfo.put("sdk_version", "1.0");
        }

        return sApplicationInfo;
    }

    /**
     * create header object
     *
     * @param context
     * @return
     */
    private static JSONObject createHeaderObject(Context context) {
        // Order of putAll matters: on a key clash the network values win over app values, which
        // win over device values, and custom params override all three.
        Map<String, String> object = new HashMap<String, String>();
        object.putAll(getDeviceInfo(context));// 设备信息
        // appkey、version_code、package_name、sdk_type、sdk_version
        object.putAll(getApplicationInfo(context));
        // mc、carrier、access、access_subtype
        object.putAll(getNetworkInfo(context));

        // 自定义的頭部参数
        if (customHeadParams != null && !customHeadParams.isEmpty()) {
            object.putAll(customHeadParams);
        }

        return new JSONObject(object);
    }

    /**
     * create body object
     *
     * @return
     */
    private static JSONObject createBodyObject(Map<String, List<IBaseEvent>> baseEventMap) {
        // A null map yields an empty body object rather than a missing body.
        if (baseEventMap == null) {
            return new JSONObject();
        }

        JSONObject object = new JSONObject();
        try {
            ArrayList<IBaseEvent> list;
            for (Map.Entry<String, List<IBaseEvent>> entry : baseEventMap.entrySet()) {
                // Each value must really be an ArrayList or the cast throws; the JSON key comes
                // from the first event's getJsonName, null or empty lists are skipped, and a later
                // list with the same JSON name replaces an earlier one.
                list = (ArrayList<IBaseEvent>) entry.getValue();
                if (list != null && list.size() > 0) {
                    object.put(list.get(0).getJsonName(), createEventArray(list));
                }
            }
        } catch (JSONException e) {
            // On a JSON error the body keeps whatever entries were added before the failure.
            LogUtil.e("Parse json object exception");
        }

        return object;
    }

    /**
     * transforms an event list to json object
     *
     * @param list
     * @return
     */
    private static JSONArray createEventArray(ArrayList<IBaseEvent> list) {
        JSONArray array = new JSONArray();
        for (IBaseEvent event : list) {
            // Each event serialises itself, and the array keeps the list's order.
            array.put(event.parseToJSONObject());
        }

        return array;
    }

    /**
     * launch
     *
     * @param context
     * @return
     */
    private static JSONArray createLaunchArray(Context context, Set<StringBuilder> sessionIdArray,
            Set<StringBuilder> launchDateArray) {
        JSONArray array = new JSONArray();
        PrefsUtil.getGeneralPreference(context);
        String sessionId;
        String launch_datetime;
        Iterator<StringBuilder> sessionIdIterator = sessionIdArray.iterator();
        Iterator<StringBuilder> launchDateIterator = launchDateArray.iterator();
        // Walks both sets in step, pairing the n-th session id with the n-th date; it stops at the
        // shorter set, and the pairing follows each Set's iteration order.
        while (sessionIdIterator.hasNext() && launchDateIterator.hasNext()) {
            sessionId = sessionIdIterator.next().toString();
            launch_datetime = launchDateIterator.next().toString();
            // Pairs where either side holds the "empty" marker are left out.
            if (!"empty".equals(sessionId) && !"empty".equals(launch_datetime)) {
                JSONObject childObj = new JSONObject();
                try {
                    // The object is added before its fields are filled; the array holds that same
                    // object, so the later puts still show up in the output.
                    array.put(childObj);
                    childObj.put("session_id", sessionId);
                    childObj.put("datetime", launch_datetime);
                } catch (JSONException e) {
                    LogUtil.e("Parse json object exception");
                }
            }
        }

        return array;
    }

    /**
     * create json object for post
     *
     * @param context
     * @return
     */
    private static JSONObject createPostObject(Context context, Map<String, List<IBaseEvent>> baseEventMap,
            Set<StringBuilder> sessionIdArray, Set<StringBuilder> launchDateArray) {
        JSONObject objPost = new JSONObject();
        JSONObject objResult = new JSONObject();
        try {
            objPost.put("header", createHeaderObject(context));
            objPost.put("body", createBodyObject(baseEventMap));
            objPost.put("launch", createLaunchArray(context, sessionIdArray, launchDateArray));
            // The encrypted copy is built on every call, but it is returned only when encryption
            // is on; otherwise the plain object goes out.
            objResult.put("data", EncryptUtil.encrypt(objPost.toString()));
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        if (AnalyzeConfig.isEncrypt()) {
            LogUtil.d("http send:" + objResult.toString());
            return objResult;
        } else {
            LogUtil.d("http send:" + objPost.toString());
            return objPost;
        }
    }

    /**
     * 根据原始秘钥，获取变换之后的新秘钥
     *
     * @param key 原始秘钥
     * @return 新秘钥
     */
    private static String changeKey(String key) {
        // Derives a key by lowercasing fixed positions through the 'A'→'a' offset; for keys of
        // seven or more characters, position 4 becomes '0' and positions 1, 5 and 6 are shifted,
        // e.g. "ABCDEFG" becomes "AbCD0fg".
        StringBuilder result = new StringBuilder(key);
        int keyLen = key.length();

        if (keyLen >= 7) {
            result.setCharAt(1, (char) (result.charAt(1) - 'A' + 'a'));
            result.setCharAt(4, '0');
            result.setCharAt(5, (char) (result.charAt(5) - 'A' + 'a'));
            result.setCharAt(6, (char) (result.charAt(6) - 'A' + 'a'));
        } else {
            // Shorter keys get positions 1 to 4 shifted, e.g. "FGHIJ" becomes "Fghij"; this needs
            // at least five characters, or setCharAt throws.
            for (int index = 1; index <= 4; ++index) {
                result.setCharAt(index, (char) (result.charAt(index) - 'A' + 'a'));
            }
        }

        return result.toString();
    }

    /**
     * 构建上报数据的POST请求
     *
     * @param context
     * @param baseEventMap
     * @return
     */
    static JsonObjectRequest getPostRequest(Context context, Map<String, List<IBaseEvent>> baseEventMap,
            Set<StringBuilder> sessionIdArray, Set<StringBuilder> launchDateArray) {
        // The keys must be set before createPostObject runs, because the encryption happens inside
        // it.
        EncryptUtil.setKey2(changeKey("ANDROID"));
        EncryptUtil.setKey3(changeKey("FEJMP"));
        // The URL follows the same isEncrypt flag that createPostObject uses to choose the
        // payload, so the endpoint and payload format match.
        String postUrl = AnalyzeConfig.POST_URL_NONENCRYPT;
        if (AnalyzeConfig.isEncrypt()) {
            postUrl = AnalyzeConfig.POST_URL_ENCRYPT;
        }
        // 1: POST
        JsonObjectRequest postRequest = new JsonObjectRequest(1, postUrl, createPostObject(
                context, baseEventMap, sessionIdArray, launchDateArray), new Response.Listener<JSONObject>() {
            // A successful response is ignored; failures are only logged.
            @Override
            public void onResponse(JSONObject response) {
                // TODO handler the response
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                LogUtil.e("http error: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeader() throws AuthFailureError {
                // Sends only the fixed API marker header on every upload.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-mengyou-api", "android_app");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // The content type takes its charset from the request's params encoding.
                return "application/json; charset=" + getParamsEncoding();
            }
        };
        // Uses the configured timeout and retry count with a backoff multiplier of 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(AnalyzeConfig.TIMEOUT_MS, AnalyzeConfig.NUM_RETRY, 1));

        return postRequest;
    }

    /**
     * @param key   设置自定义头部信息
     * @param value
     */
    public static void setCustomHeadParam(String key, String value) {
        // Recreates the map if it is null, so callers may set params before any request is built.
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        // A repeated key overwrites the earlier value.
        customHeadParams.put(key, value);
    }

    /**
     * 设置操作系统版本号
     *
     * @param version
     */
    public static void setOSVersion(String version) {
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        customHeadParams.put("custom_os_version", version);
    }

    /**
     * 设置设备型号
     *
     * @param model
     */
    public static void setDeviceModel(String model) {
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        customHeadParams.put("custom_device_model", model);
    }

}
