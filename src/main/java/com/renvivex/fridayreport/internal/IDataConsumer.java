package com.renvivex.fridayreport.internal;

/**
 * Takes the records that RecordDataManager hands on, one at a time.
 */
public interface IDataConsumer {
    void onConsume(Object object);
}
