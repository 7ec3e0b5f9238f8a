/*
 * Carries an error code, a status number and a text across Binder; CREATOR fills a new instance
 * through readFromParcel.
 */
package com.jaltedex.service.aidl.insider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's security status; parcelled as SecurityStatus reads it (errCode, secStatus, secInfo).
 */
public class ISecurityStatus implements Parcelable {
    public int errCode;
    public int secStatus;
    /**
     * May be null; writeString(null) is read back as null by readString.
     */
    public String secInfo;

    /**
     * The two ints come before the string here and in writeToParcel; if only one side moved
     * secInfo, the other would read its length as errCode.
     */
    public void readFromParcel(Parcel in) {
        errCode = in.readInt();
        secStatus = in.readInt();
        secInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errCode);
        out.writeInt(secStatus);
        out.writeString(secInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISecurityStatus> CREATOR = new Creator<ISecurityStatus>() {
        @Override
        public ISecurityStatus createFromParcel(Parcel in) {
            ISecurityStatus value = new ISecurityStatus();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ISecurityStatus[] newArray(int size) {
            return new ISecurityStatus[size];
        }
    };
}
