package com.renvivex.library.mc.callback;

public interface ResultCallback {
    /**
     * @param result the native result, 0 for success
     */
    void onResult(int result);
}
