/*
 * Gives an empty body for every RecordListener callback, so a caller can subclass it and override
 * only the events it needs.
 */
package com.plugin.record_mp3.record.port;

import com.plugin.record_mp3.record.RecordStatus;

public class SimpleRecordListener implements RecordListener {
    @Override
    public void onComplete() {

    }

    @Override
    public void onRecordMayUsed() {

    }

    @Override
    public void onFileNotFound() {

    }

    @Override
    public void onIOException() {

    }

    @Override
    public void onRecorderStatusChange(RecordStatus status) {

    }

    @Override
    public void onPermissionError() {

    }
}
