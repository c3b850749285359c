/*
 * Carries the display settings of one push notification from FcmDataConverter or RtmqDataConverter
 * to DefaultPushNotificationBuilder. Fields are plain mutable values with no checks of their own;
 * the builder decides how out-of-range numbers are treated. An unset model has style, priority and
 * alert type 0, which the builder turns into no expanded style, default priority and all default
 * alerts.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class NotificationModel implements Serializable {

    /**
     * Expanded layout selector: 1 is big text, 2 is inbox and 3 is big picture. A value of 0, or
     * any value outside 0..3, adds no style.
     */
    private int mStyle;
    /**
     * Platform priority; values outside PRIORITY_MIN..PRIORITY_MAX (-2..2) fall back to
     * PRIORITY_DEFAULT when the notification is built.
     */
    private int mPriority;
    /**
     * Bit mask for Notification.setDefaults; only 1..7 is kept, and every other value becomes
     * DEFAULT_ALL.
     */
    private int mAlertType;
    private int mBuilderId;
    /**
     * Platform notification ID, which both converters derive from the low 32 bits of the server
     * message ID.
     */
    private int mNotificationId;
    private long mServerMessageId;

    private String mAlert;
    private String mTitle;
    /**
     * JSON object text; for style 2 each value becomes one inbox line, ordered by key.
     */
    private String mInbox;
    private String mIntent;
    private String mExtras;
    private String mBigText;
    private String mCategory;
    private String mLargeIcon;
    /**
     * Either an http(s) URL to download or a local file path to decode.
     */
    private String mBigPicPath;
    /**
     * Source marker set by the converters, either "FCM" or "renvivex".
     */
    private String mManufacturer;

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int mStyle) {
        this.mStyle = mStyle;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public void setAlertType(int mAlertType) {
        this.mAlertType = mAlertType;
    }

    public int getBuilderId() {
        return mBuilderId;
    }

    public void setBuilderId(int mBuilderId) {
        this.mBuilderId = mBuilderId;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(int mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    public long getServerMessageId() {
        return mServerMessageId;
    }

    public void setServerMessageId(long mServerMessageId) {
        this.mServerMessageId = mServerMessageId;
    }

    public String getAlert() {
        return mAlert;
    }

    public void setAlert(String mAlert) {
        this.mAlert = mAlert;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getInbox() {
        return mInbox;
    }

    public void setInbox(String mInbox) {
        this.mInbox = mInbox;
    }

    public String getIntent() {
        return mIntent;
    }

    public void setIntent(String mIntent) {
        this.mIntent = mIntent;
    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String mExtras) {
        this.mExtras = mExtras;
    }

    public String getBigText() {
        return mBigText;
    }

    public void setBigText(String mBigText) {
        this.mBigText = mBigText;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getLargeIcon() {
        return mLargeIcon;
    }

    public void setLargeIcon(String mLargeIcon) {
        this.mLargeIcon = mLargeIcon;
    }

    public String getBigPicPath() {
        return mBigPicPath;
    }

    public void setBigPicPath(String mBigPicPath) {
        this.mBigPicPath = mBigPicPath;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String mManufacturer) {
        this.mManufacturer = mManufacturer;
    }

    /**
     * Prints every field on one line; the builder logs this on each build.
     */
    @Override
    public String toString() {
        return "NotificationModel{" +
                "mManufacturer=" + mManufacturer +
                ", mStyle=" + mStyle +
                ", mPriority=" + mPriority +
                ", mAlertType=" + mAlertType +
                ", mBuilderId=" + mBuilderId +
                ", mNotificationId=" + mNotificationId +
                ", mServerMessageId=" + mServerMessageId +
                ", mAlert='" + mAlert + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mInbox='" + mInbox + '\'' +
                ", mIntent='" + mIntent + '\'' +
                ", mExtras='" + mExtras + '\'' +
                ", mBigText='" + mBigText + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mLargeIcon='" + mLargeIcon + '\'' +
                ", mBigPicPath='" + mBigPicPath + '\'' +
                '}';
    }
}
