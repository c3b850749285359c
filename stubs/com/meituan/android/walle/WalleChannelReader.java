/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle): the real one reads the channel that
 * the packaging step writes into the APK signing block. Here the app runs from no signed APK, so
 * there is no channel to read and the caller falls back to its default.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** Null: no APK signing block holds a channel here. */
    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
