package com.renvivex.library.mc.callback;

import com.renvivex.library.mc.common.RenvivexMessageCenterException;

public interface OnRtmqConnectionChangedListener {
    /**
     * @param e why the connection ended; null when connected
     */
    void onConnectionChanged(boolean isConnected, RenvivexMessageCenterException e);
}
