/*
 * Describes one HTTP call for upload. The base class receives the type "http" and the common
 * fields, and this class adds the request method in upper case. parseToJSONObject flattens
 * everything into the snake_case keys that MonitorHelper places in monitor_list. Construction
 * throws IllegalArgumentException when the address or the method is empty.
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于 Http 接口监控的数据实体
 */
public class HttpMonitorEntity extends BasicMonitorEntity {

    /**
     * Always stored upper-cased by the constructor, so "get" becomes "GET".
     */
    String httpMethod;

    /**
     * 用于构造 Http 接口监控 数据实体
     * @param serviceAddress    接口地址
     * @param statusCode        http 状态码
     * @param errorMessage      错误信息
     * @param timeCost          接口耗时（单位：ms）
     * @param httpMethod        接口使用的request 方法
     */
    public HttpMonitorEntity(String serviceAddress, int statusCode, String errorMessage,
                             int timeCost, String httpMethod) {
        super("http", serviceAddress, statusCode, errorMessage, timeCost);
        // This check can only follow super(...), as Java requires. A null httpMethod is rejected
        // here, before toUpperCase is reached.
        if (TextUtils.isEmpty(serviceAddress) || TextUtils.isEmpty(httpMethod)) {
            throw new IllegalArgumentException("params can not be empty");
        }
        this.httpMethod = httpMethod.toUpperCase();
    }

    @Override
    public JSONObject parseToJSONObject() {
        // Android's JSONObject.put removes the key when the value is null, so a null errorMessage
        // leaves out error_message entirely.
        JSONObject monitorEntityJSONObject = new JSONObject();
        try {
            monitorEntityJSONObject.put("monitor_type", type);
            monitorEntityJSONObject.put("service_address", serviceAddress);
            monitorEntityJSONObject.put("status_code", statusCode);
            monitorEntityJSONObject.put("error_message", errorMessage);
            monitorEntityJSONObject.put("time_cost", timeCost);
            monitorEntityJSONObject.put("date_time", dateTime);
            monitorEntityJSONObject.put("http_method", httpMethod);

        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }

        return monitorEntityJSONObject;
    }
}
