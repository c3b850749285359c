/*
 * WebSocket counterpart of the HTTP entity. It passes the type "websocket" to the base class and
 * requires a non-empty service address. It serializes the same common keys as the HTTP entity,
 * minus http_method, and statusCode holds the WebSocket error code.
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于 WebSocket 接口监控的数据实体
 */
public class WebSocketMonitorEntity extends BasicMonitorEntity {

    /**
     * 用于构造 WebSocket 接口监控 数据实体
     * @param serviceAddress    接口地址
     * @param statusCode        Web Socket 接口错误码
     * @param errorMessage      错误信息
     * @param timeCost          接口耗时（单位：ms）
     */
    public WebSocketMonitorEntity(String serviceAddress, int statusCode, String errorMessage,
                                  int timeCost) {
        super("websocket", serviceAddress, statusCode, errorMessage, timeCost);
        // Only the address is validated. Status code, message and time cost are accepted as given,
        // including zero.
        if (TextUtils.isEmpty(serviceAddress)) {
            throw new IllegalArgumentException("params can not be empty");
        }
    }

    @Override
    public JSONObject parseToJSONObject() {
        JSONObject monitorEntityJSONObject = new JSONObject();
        try {
            monitorEntityJSONObject.put("monitor_type", type);
            monitorEntityJSONObject.put("service_address", serviceAddress);
            monitorEntityJSONObject.put("status_code", statusCode);
            monitorEntityJSONObject.put("error_message", errorMessage);
            monitorEntityJSONObject.put("time_cost", timeCost);
            monitorEntityJSONObject.put("date_time", dateTime);

        } catch (JSONException e) {
            // The partly filled object is still returned below, so this method never returns null.
            LogUtil.e("Parse json object exception");
        }

        return monitorEntityJSONObject;
    }
}
