/*
 * Carries a certificate as a string with an error code across Binder; CREATOR fills a new instance
 * through readFromParcel.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A certificate the RKI manager holds.
 */
public class ICertificateResponse implements Parcelable {
    public String deviceCertification;
    public int errorCode;

    /**
     * The string precedes the int, here and in writeToParcel; a null deviceCertification is
     * written as null and read back as null.
     */
    public void readFromParcel(Parcel in) {
        deviceCertification = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceCertification);
        out.writeInt(errorCode);
    }

    /**
     * 0: there are no file descriptors among the fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICertificateResponse> CREATOR = new Creator<ICertificateResponse>() {
        @Override
        public ICertificateResponse createFromParcel(Parcel in) {
            ICertificateResponse value = new ICertificateResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ICertificateResponse[] newArray(int size) {
            return new ICertificateResponse[size];
        }
    };
}
