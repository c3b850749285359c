package com.renvivex.fridayreport.internal.bean;

import org.json.JSONObject;

/**
 * An event as stored in the disk cache and uploaded in "$sp".
 */
public interface IBaseEvent {
    String parseToJSONStr();

    JSONObject parseToJSONObject();
}
