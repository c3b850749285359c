/*
 * Represents one user-defined analytics event and turns it into a JSON object stored under the
 * name "event". The constructor stores its four values as given. parseToJSONObject writes
 * session_id, event_id and datetime, and adds a nested event_value object only when the map has
 * entries.
 */
package com.evrebex.myou.analyze;

import com.evrebex.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent implements IBaseEvent {

    // session_id	所属会话标识
    String sessionId;

    // event_id	事件标识
    String eventId;

    // event_value	可选 event动作说明
    Map<String, String> eventValue;

    // datetime 	event发生时间
    String dateTime;

    /**
     * The raw Map is stored unchecked, and parseToJSONObject reads its keys as String, so the map
     * must hold String keys.
     */
    public CustomEvent(String dateTime , String eventId, Map eventValue,
                String sessionId) {
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.eventValue = eventValue;
        this.dateTime = dateTime;
    }

    @Override
    public String getEventType() {
        // Uses the fully qualified class name as the event type.
        return CustomEvent.class.getName();
    }

    @Override
    public JSONObject parseToJSONObject() {
        JSONObject event = new JSONObject();
        try {
            event.put("session_id", sessionId);
            event.put("event_id", eventId);
            event.put("datetime", dateTime);
            // A map {"k":"v"} becomes "event_value":{"k":"v"}, while a null or empty map leaves
            // out event_value entirely.
            if (eventValue != null && eventValue.size() > 0) {
                JSONObject eventValJson = new JSONObject();
                for (String key : eventValue.keySet()) {
                    eventValJson.put(key, eventValue.get(key));
                }
                event.put("event_value", eventValJson);
            }
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }

        return event;
    }

    @Override
    public String getJsonName() {
        return "event";
    }

}
