/*
 * Callback contract for a recorder: a completion event, status changes, and a separate hook for
 * each failure kind.
 */
package com.plugin.record_mp3.record.port;

import com.plugin.record_mp3.record.RecordStatus;

public interface RecordListener {
    void onComplete();
    void onRecordMayUsed();
    void onFileNotFound();
    void onIOException();
    void onRecorderStatusChange(RecordStatus status);
    void onPermissionError();
}
