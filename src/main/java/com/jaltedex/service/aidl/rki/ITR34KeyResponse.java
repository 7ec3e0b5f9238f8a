/*
 * Carries a check value as a string with an error code across Binder; CREATOR builds the instance
 * through readFromParcel.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The check value of a TR-34 key the device loaded.
 */
public class ITR34KeyResponse implements Parcelable {
    /**
     * Held as text, unlike the byte-array kcv of the keymanager types.
     */
    public String kcvData;
    public int errorCode;

    /**
     * kcvData precedes errorCode on both sides; a null kcvData stays null.
     */
    public void readFromParcel(Parcel in) {
        kcvData = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(kcvData);
        out.writeInt(errorCode);
    }

    /**
     * 0: there are no file descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITR34KeyResponse> CREATOR = new Creator<ITR34KeyResponse>() {
        @Override
        public ITR34KeyResponse createFromParcel(Parcel in) {
            ITR34KeyResponse value = new ITR34KeyResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ITR34KeyResponse[] newArray(int size) {
            return new ITR34KeyResponse[size];
        }
    };
}
