/*
 * Carries an update description between components as an Android Parcelable, combining fields
 * inherited from BaseUpdate with delta, MD5, policy and version fields declared here.
 * writeToParcel and the Parcel constructor walk the same fields in the same order and with the
 * same types. The CREATOR calls that constructor whenever a parcel is unpacked, as with
 * getParcelableExtra. A null parcel is logged and otherwise ignored on both the read and write
 * side.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrebex.mortar.BaseUpdate;
import com.evrebex.util.LogUtil;

public class Update extends BaseUpdate implements Parcelable {
    /**
     * Extra name under which an Update travels in an Intent.
     */
    public static final String KEY = "update";
    public boolean delta;
    public String fullFileMd5;
    public String policyId;
    public String versionName;
    public int versionCode;

    public Update(Parcel in) {
        // With a null parcel every field keeps its default value: false, null or zero.
        if(in==null){
            LogUtil.e("parcel is null");
            return;
        }
        LogUtil.i("从parcel流的第" + in.dataPosition() + "位开始读数据");
        // Read order must match writeToParcel
        hasUpdate = in.readByte() != 0;
        delta = in.readByte() != 0;
        downloadUrl = in.readString();
        name = in.readString();
        fileMd5 = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        updateDesc = in.readString();
        fullFileMd5 = in.readString();
        policyId = in.readString();
        fileSize = in.readLong();
        isSilentDown = in.readByte() != 0;
        isForceUpdate = in.readByte() != 0;
    }

    public static final Creator<Update> CREATOR = new Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel in) {
            return new Update(in);
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(dest == null){
            LogUtil.e("parcel is null ");
            return;
        }
        LogUtil.i("在parcel流第" + dest.dataPosition() + "位开始写数据");
        // Each write must line up with the constructor's reads; a new field has to be inserted at
        // the same place in both, or every later field is read from the wrong offset.
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeByte((byte) (delta ? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeString(name);
        dest.writeString(fileMd5);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(updateDesc);
        dest.writeString(fullFileMd5);
        dest.writeString(policyId);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (isSilentDown ? 1 : 0));
        dest.writeByte((byte) (isForceUpdate ? 1 : 0));
    }

    @Override
    public String toString() {
        // Every value, numbers and booleans included, is wrapped in single quotes.
        return "Update{" +
                "hasUpdate='" + hasUpdate + '\'' +
                ", delta='" + delta + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", fullFileMd5='" + fullFileMd5 + '\'' +
                ", policyId='" + policyId + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isSilentDown='" + isSilentDown + '\'' +
                ", isForceUpdate='" + isForceUpdate +
                '\'' +
                '}';
    }
}
