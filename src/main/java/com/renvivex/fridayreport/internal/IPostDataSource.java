package com.renvivex.fridayreport.internal;

/**
 * Where PostDataHelper pulls the records to upload from.
 */
public interface IPostDataSource {
    /** Hands the next batch to the callback. */
    void requestData();

    void setDataSourceCallBack(IDataSourceCallBack callBack);

    /** Deletes what was handed out since the last call. */
    void cleanCache();
}
