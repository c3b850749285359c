package com.renvivex.fridayreport.internal;

import java.util.List;

/**
 * Answers of an IPostDataSource: onResult with 1001 (records in list), 1002 (nothing to send) or
 * 1003 (an empty file, try the next); onFull when the cache has grown enough to send at once.
 */
public interface IDataSourceCallBack {
    void onResult(int stateCode, List<String> list);

    void onFull();
}
