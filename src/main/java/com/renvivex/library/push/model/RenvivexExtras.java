/*
 * Pairs a message ID string with an extras string; both are fixed at construction because there
 * are no setters.
 */
package com.renvivex.library.push.model;

public class RenvivexExtras {

    private String msgId;
    private String extras;

    public RenvivexExtras(String msgId, String extras) {
        this.msgId = msgId;
        this.extras = extras;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getExtras() {
        return extras;
    }
}
