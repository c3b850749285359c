/*
 * Receives the message center's connection state as a single flag.
 */
package com.renvivex.library.mc.callback;

public interface OnConnectionChangedListener {
    void onConnectionChanged(boolean isConnected);
}
