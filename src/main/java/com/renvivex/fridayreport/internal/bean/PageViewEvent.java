package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.EventDefine;

import java.util.HashMap;

/**
 * A page shown from onResume to onPause: code "page_view", the page under "name" and the time shown
 * under "duration" in milliseconds.
 */
public class PageViewEvent extends CustomEvent {
    private final String pageName;

    public PageViewEvent(String pageName, String sessionId) {
        super(EventDefine.EventCode.PAGE_VIEW, sessionId);
        this.pageName = pageName;
        eventValues = new HashMap<>();
        eventValues.put(EventDefine.EventProps.NAME, pageName);
    }

    public void onResume() {
        time = System.currentTimeMillis();
    }

    public void onPause() {
        eventValues.put(EventDefine.EventProps.DURATION, System.currentTimeMillis() - time);
    }

    public String getPageName() {
        return pageName;
    }
}
