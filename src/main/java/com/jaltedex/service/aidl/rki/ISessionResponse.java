/*
 * Carries a TR-34 message as a string with an error code across Binder; CREATOR builds the
 * instance through readFromParcel.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TR-34 session key message made by the device.
 */
public class ISessionResponse implements Parcelable {
    public String tr34String;
    public int errorCode;

    /**
     * tr34String is read before errorCode, the order writeToParcel uses; a null string is kept as
     * null.
     */
    public void readFromParcel(Parcel in) {
        tr34String = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tr34String);
        out.writeInt(errorCode);
    }

    /**
     * 0, as no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISessionResponse> CREATOR = new Creator<ISessionResponse>() {
        @Override
        public ISessionResponse createFromParcel(Parcel in) {
            ISessionResponse value = new ISessionResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ISessionResponse[] newArray(int size) {
            return new ISessionResponse[size];
        }
    };
}
