package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.EventDefine;

import java.util.HashMap;

/**
 * A crash: code "crash", the crash type (EventDefine.CrashType) under "name" and the stack under
 * "value". Stored in its own crash file and uploaded first.
 */
public class ErrorEvent extends CustomEvent {

    public ErrorEvent(String crashType, String errorStack, String sessionId) {
        super(EventDefine.EventCode.CRASH, errorStack, sessionId);
        eventValues = new HashMap<>();
        eventValues.put(EventDefine.EventProps.NAME, crashType);
    }
}
