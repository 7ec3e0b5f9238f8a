/*
 * Holds one key in clear with its slot, type, algorithm and check value; the setters only store
 * what they get, and the object crosses Binder as seven values in a fixed order, rebuilt by
 * CREATOR through readFromParcel.
 */
package com.jaltedex.service.aidl.keymanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key to inject in plain form.
 */
public class IPlainKeyInfo implements Parcelable {
    public byte[] iksn;
    public int keyType;
    public int kcvType;
    public int keyAlg;
    public int keyIndex;
    /**
     * The setter keeps the caller's array, not a copy, so the clear key bytes stay reachable from
     * where they came from as well as from here.
     */
    public byte[] keyValue;
    public byte[] kcv;

    public void setIksn(byte[] iksn) {
        this.iksn = iksn;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setKcvType(int kcvType) {
        this.kcvType = kcvType;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyValue(byte[] keyValue) {
        this.keyValue = keyValue;
    }

    public void setKcv(byte[] kcv) {
        this.kcv = kcv;
    }

    /**
     * iksn, four ints, keyValue, kcv; unlike ICipherKeyInfo, kcv comes after the key bytes, and
     * writeToParcel must keep the same order.
     */
    public void readFromParcel(Parcel in) {
        iksn = in.createByteArray();
        keyType = in.readInt();
        kcvType = in.readInt();
        keyAlg = in.readInt();
        keyIndex = in.readInt();
        keyValue = in.createByteArray();
        kcv = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(iksn);
        out.writeInt(keyType);
        out.writeInt(kcvType);
        out.writeInt(keyAlg);
        out.writeInt(keyIndex);
        out.writeByteArray(keyValue);
        out.writeByteArray(kcv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPlainKeyInfo> CREATOR = new Creator<IPlainKeyInfo>() {
        @Override
        public IPlainKeyInfo createFromParcel(Parcel in) {
            IPlainKeyInfo value = new IPlainKeyInfo();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IPlainKeyInfo[] newArray(int size) {
            return new IPlainKeyInfo[size];
        }
    };
}
