/*
 * Carries three ints of a value-block read across Binder; CREATOR builds an empty instance and
 * fills it with readFromParcel, which must read in the order writeToParcel writes.
 */
package com.jaltedex.service.aidl.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of reading a Mifare Plus value block.
 */
public class IReadValueResponse implements Parcelable {
    public int errorCode;
    public int statusCode;
    public int value;

    /**
     * Reads errorCode, statusCode, then value; changing this order without changing writeToParcel
     * would swap the numbers on the other side.
     */
    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
        statusCode = in.readInt();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeInt(statusCode);
        out.writeInt(value);
    }

    /**
     * 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IReadValueResponse> CREATOR = new Creator<IReadValueResponse>() {
        @Override
        public IReadValueResponse createFromParcel(Parcel in) {
            IReadValueResponse value = new IReadValueResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IReadValueResponse[] newArray(int size) {
            return new IReadValueResponse[size];
        }
    };
}
