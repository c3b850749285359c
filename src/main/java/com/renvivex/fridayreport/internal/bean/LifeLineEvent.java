package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.EventDefine;

import java.util.HashMap;

/**
 * How long a session lasted: the given code (app_duration) with "duration" in milliseconds.
 */
public class LifeLineEvent extends CustomEvent {

    public LifeLineEvent(String eventCode, String sessionId, long duration) {
        super(eventCode, sessionId);
        eventValues = new HashMap<>();
        eventValues.put(EventDefine.EventProps.DURATION, duration);
    }
}
