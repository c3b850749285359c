/*
 * Holder pairing an int error code with a message; both fields are public and mutable.
 */
package com.evrebex.myou.update.model;

/**
 * 检查更新失败: 服务器返回的错误码与说明, 或本地的异常名
 */
public class MengYouError {
    public int code;
    public String message;

    public MengYouError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
