/*
 * Serializable holder for a message body and its server message ID, filled by
 * RtmqDataConverter.parseMessage. Fields stay null and 0 until set, and toString prints both.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    private String mMessage;
    private long mServerMessageId;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public long getServerMessageId() {
        return mServerMessageId;
    }

    public void setServerMessageId(long mServerMessageId) {
        this.mServerMessageId = mServerMessageId;
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "mMessage='" + mMessage + '\'' +
                ", mServerMessageId=" + mServerMessageId +
                '}';
    }
}
