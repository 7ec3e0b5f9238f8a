/*
 * Carries random bytes and an error code across Binder; CREATOR builds the instance through
 * readFromParcel.
 */
package com.jaltedex.service.aidl.rki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Random bytes the device made for a key exchange.
 */
public class IDeviceNonceResponse implements Parcelable {
    /**
     * writeByteArray writes the length before the bytes, so an array of any size crosses; a null
     * array is sent as length -1 and read back as null.
     */
    public byte[] randomBytes;
    public int errorCode;

    /**
     * The array comes before the int, as writeToParcel writes them.
     */
    public void readFromParcel(Parcel in) {
        randomBytes = in.createByteArray();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(randomBytes);
        out.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDeviceNonceResponse> CREATOR = new Creator<IDeviceNonceResponse>() {
        @Override
        public IDeviceNonceResponse createFromParcel(Parcel in) {
            IDeviceNonceResponse value = new IDeviceNonceResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IDeviceNonceResponse[] newArray(int size) {
            return new IDeviceNonceResponse[size];
        }
    };
}
