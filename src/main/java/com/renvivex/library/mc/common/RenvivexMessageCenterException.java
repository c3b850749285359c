package com.renvivex.library.mc.common;

/**
 * A message center error: the native error code and its message.
 */
public class RenvivexMessageCenterException extends Exception {
    private final int code;

    public RenvivexMessageCenterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
