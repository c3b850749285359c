/*
 * Serializable holder pairing an alias, a tag set and a PushInfo. The getters return the stored
 * references themselves, so callers share the same Set instance. Serializing the holder succeeds
 * only if the Set and the PushInfo instances are themselves serializable.
 */
package com.renvivex.library.push.model;

import com.renvivex.library.push.common.PushInfo;

import java.io.Serializable;
import java.util.Set;

public class OperationResult implements Serializable {

    private String mAlias;
    private Set<String> mTags;
    private PushInfo pushInfo;

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public void setTags(Set<String> mTags) {
        this.mTags = mTags;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
                "mAlias='" + mAlias + '\'' +
                ", mTags=" + mTags +
                ", pushInfo=" + pushInfo +
                '}';
    }
}
