/*
 * Holds a device push token and a manufacturer name and converts them to and from a JSON string
 * and into a sorted map. All three forms use the same two keys, device_token and manufacturer, so
 * a string made by toJSONString can be read back by fromJSONString.
 */
package com.renvivex.library.push.common;

import android.os.Build;
import android.text.TextUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册设备的信息，包含设备的token和生产厂商
 */
public class PushInfo {

    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_MANUFACTURER = "manufacturer";

    private String deviceToken;
    private String manufacturer;

    /**
     * The manufacturer comes from Build.MANUFACTURER and the token stays null until setDeviceToken
     * is called.
     */
    public PushInfo() {
        this.manufacturer = Build.MANUFACTURER;
    }

    public PushInfo(String deviceToken, String manufacturer) {
        this.deviceToken = deviceToken;
        this.manufacturer = manufacturer;
    }

    /**设备的推送token
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**设备的生产厂商
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public String toString() {
        return "PushInfo{" +
                "deviceToken='" + deviceToken + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }

    /**
     * Putting a null value into a JSONObject drops that key. A PushInfo with no token therefore
     * serialises to just the manufacturer, and fromJSONString on that string returns null.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DEVICE_TOKEN, deviceToken);
            jsonObject.put(KEY_MANUFACTURER, manufacturer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for null or empty input, for malformed JSON, and when either key is missing,
     * because getString throws JSONException in those cases.
     */
    public static PushInfo fromJSONString(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return new PushInfo(jsonObject.getString(KEY_DEVICE_TOKEN), jsonObject.getString(KEY_MANUFACTURER));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * TreeMap keeps keys in natural order, so device_token always comes before manufacturer; null
     * values are stored as they are.
     */
    public TreeMap<String, String> toTreeMap() {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(KEY_DEVICE_TOKEN, deviceToken);
        treeMap.put(KEY_MANUFACTURER, manufacturer);
        return treeMap;
    }
}
