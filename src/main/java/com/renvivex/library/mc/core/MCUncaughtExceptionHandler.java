/*
 * Uncaught-exception handler that first passes the throwable to MessageCenterCore, then forwards
 * the thread and throwable to whichever default handler was installed when this object was
 * created.
 */
package com.renvivex.library.mc.core;

/**
 * 处理未捕获异常
 */
public final class MCUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    MCUncaughtExceptionHandler() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
        defaultUncaughtExceptionHandler.uncaughtException(t, e);
    }

    private void handleException(final Throwable ex) {
        MessageCenterCore.onUncaughtException(ex);
    }
}
