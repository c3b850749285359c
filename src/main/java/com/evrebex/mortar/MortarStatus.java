/*
 * Failure reasons reported to OnDownloadListener.onFailure, each with a fixed numeric code from 1
 * to 16 and a short English message. Each code is stored with its constant rather than taken from
 * ordinal(), so reordering the constants keeps the codes stable. Mortar reports
 * ALREADY_DOWNLOADING together with its message.
 */
package com.evrebex.mortar;

/**
 * 下载失败的状态码
 */
public enum MortarStatus {
    PARAM_NULL(1, "param is null"),
    HANDLER_IS_NULL(2, "handler is null"),
    DELETE_LOCAL_FILE_FAIL(3, "delete local file failure"),
    MKDIR_FAILURE(4, "mkdir failure"),
    CREATE_FILE_FAILURE(5, "create file failure"),
    File_CANNOT_READ(6, "file cannot read"),
    FILE_CANNOT_WRITE(7, "file cannot write"),
    SPACE_NOT_ENOUGH(8, "space not enough"),
    NETWORK_ERROR(9, "network error"),
    CDN_FILE_ERROR(10, "cdn file error"),
    UNKNOWN_ERROR(11, "unknown error"),
    LOCAL_FILE_INVALID(12, "local file invalid"),
    PAUSE(13, "pause"),
    RENAME_FAILURE(14, "rename failure"),
    HTTP_CODE_ERROR(15, "http code error"),
    ALREADY_DOWNLOADING(16, "already downloading");

    private final int mCode;
    private final String mMsg;

    MortarStatus(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
