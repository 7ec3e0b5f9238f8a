/*
 * Carries a signature as text with an error code across Binder; CREATOR makes the instance and
 * readFromParcel fills it.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signature made with the device key.
 */
public class ISignatureResponse implements Parcelable {
    /**
     * May be null; writeString and readString keep null as null.
     */
    public String signature;
    public int errorCode;

    /**
     * String first and int second, as in writeToParcel; swapping one side only would read string
     * bytes as errorCode.
     */
    public void readFromParcel(Parcel in) {
        signature = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(signature);
        out.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISignatureResponse> CREATOR = new Creator<ISignatureResponse>() {
        @Override
        public ISignatureResponse createFromParcel(Parcel in) {
            ISignatureResponse value = new ISignatureResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ISignatureResponse[] newArray(int size) {
            return new ISignatureResponse[size];
        }
    };
}
