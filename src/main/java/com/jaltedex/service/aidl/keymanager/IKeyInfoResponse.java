/*
 * Carries an algorithm number, a key length and a check value across Binder; only readFromParcel
 * and the public fields set them, and CREATOR builds the instance from a parcel.
 */
package com.jaltedex.service.aidl.keymanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the key manager tells of a kept key: the service fills it in.
 */
public class IKeyInfoResponse implements Parcelable {
    public int algType;
    public int keyLen;
    /**
     * Null stays null across the parcel, since createByteArray gives back null for an array
     * written as null; getKcv hands out this array itself.
     */
    public byte[] kcv;

    public int getAlgType() {
        return algType;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public byte[] getKcv() {
        return kcv;
    }

    /**
     * Two ints, then the array, the order writeToParcel uses.
     */
    public void readFromParcel(Parcel in) {
        algType = in.readInt();
        keyLen = in.readInt();
        kcv = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(algType);
        out.writeInt(keyLen);
        out.writeByteArray(kcv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IKeyInfoResponse> CREATOR = new Creator<IKeyInfoResponse>() {
        @Override
        public IKeyInfoResponse createFromParcel(Parcel in) {
            IKeyInfoResponse value = new IKeyInfoResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IKeyInfoResponse[] newArray(int size) {
            return new IKeyInfoResponse[size];
        }
    };
}
