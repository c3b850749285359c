package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.util.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent implements IBaseEvent{
    protected String eventId;
    Map<String, Object> eventValues;
    String value;
    long time;
    String sdk;
    String sessionId;

    /**
     * Constructor of custom event data
     * @param pEventId event id of the custom event
     * @param pValue the custom value of this event
     * @param pSessionId session id
     */
    public CustomEvent(String pEventId, String pValue, String pSessionId){
        sessionId = pSessionId;
        eventId = pEventId;
        // The timestamp is taken when the event is built, not when it is stored or sent.
        time = System.currentTimeMillis();
        value = pValue;
    }

    /**
     * Constructor of custom event data
     * @param pEventId event id of the custom event
     * @param pSessionId session id
     */
    public CustomEvent(String pEventId, String pSessionId){
        sessionId = pSessionId;
        eventId = pEventId;
        time = System.currentTimeMillis();
    }
    /**
     * Constructor of custom event data
     * @param pEventId event id of the custom event
     * @param pEventValues the custom values of this event
     * @param pSessionId session id
     */
    public CustomEvent(String pEventId, Map<String, Object> pEventValues, String pSessionId) {
        sessionId = pSessionId;
        eventId = pEventId;
        // The map is kept by reference, so later changes by the caller show up when the event is
        // serialized.
        eventValues = pEventValues;
        time = System.currentTimeMillis();
    }

    /**
     * Parse all members of the event data into a JSON string
     * @return JSON string
     */
    @Override
    public String parseToJSONStr() {
        return parseToJSONObject().toString();
    }

    @Override
    public JSONObject parseToJSONObject(){
        JSONObject json = new JSONObject();
        try {
            json.put("$code", eventId);
            json.put("$ts", time);
            // org.json's put with a null value removes the key, so a null session id leaves out
            // session_id.
            json.put("session_id", sessionId);
            json.put("$sdk", "Android_1.2.18");
            if (value != null) {
                json.put("value", value);
            }
            if (eventValues != null && eventValues.size() > 0) {
                Iterator<String> keys = eventValues.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Map keys are written after the fixed ones, so a key such as "$code" or
                    // "value" replaces them; null values are left out.
                    json.put(key, eventValues.get(key));
                }
            }
        } catch (JSONException e) {
            // A failing put skips the remaining keys and returns the object built so far.
            LogUtil.e("Parse json object exception", e);
        }
        return json;
    }
}
