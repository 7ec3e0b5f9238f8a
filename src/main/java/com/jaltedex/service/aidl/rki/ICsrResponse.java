/*
 * Carries certificate signing request data as a string, with an error code, across Binder; CREATOR
 * builds the instance through readFromParcel.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A certificate signing request made by the device.
 */
public class ICsrResponse implements Parcelable {
    public String csrData;
    public int errorCode;

    /**
     * csrData comes first and errorCode second on both sides; readString and writeString let a
     * null csrData round-trip as null.
     */
    public void readFromParcel(Parcel in) {
        csrData = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(csrData);
        out.writeInt(errorCode);
    }

    /**
     * 0: nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICsrResponse> CREATOR = new Creator<ICsrResponse>() {
        @Override
        public ICsrResponse createFromParcel(Parcel in) {
            ICsrResponse value = new ICsrResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ICsrResponse[] newArray(int size) {
            return new ICsrResponse[size];
        }
    };
}
