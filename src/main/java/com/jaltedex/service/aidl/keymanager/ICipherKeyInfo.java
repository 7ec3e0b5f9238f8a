/*
 * Holds one enciphered key and its settings: slot, type, algorithm, check value, and the slot and
 * type of the protection key under which it is enciphered. A caller fills it through setters that
 * only store what they are given. It crosses Binder as nine values in one fixed order, and CREATOR
 * rebuilds it on the far side through readFromParcel.
 */
package com.jaltedex.service.aidl.keymanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key to inject, enciphered under a protection key the device keeps.
 */
public class ICipherKeyInfo implements Parcelable {
    /**
     * Byte arrays here and below keep the caller's reference, so a later change to an array passed
     * to a setter also changes this object until it is parcelled.
     */
    public byte[] iksn;
    public int keyType;
    public int kcvType;
    public int keyAlg;
    public int keyIndex;
    public byte[] kcv;
    public byte[] cipherKeyValue;
    public int indexProtectionKey;
    public int typeProtectionKey;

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

    public void setKcv(byte[] kcv) {
        this.kcv = kcv;
    }

    public void setCipherKeyValue(byte[] cipherKeyValue) {
        this.cipherKeyValue = cipherKeyValue;
    }

    public void setIndexProtectionKey(int indexProtectionKey) {
        this.indexProtectionKey = indexProtectionKey;
    }

    public void setTypeProtectionKey(int typeProtectionKey) {
        this.typeProtectionKey = typeProtectionKey;
    }

    /**
     * Arrays and ints alternate: iksn, four ints, kcv, cipherKeyValue, then the two protection-key
     * ints; any change must be made in writeToParcel too, since the parcel has no field tags.
     */
    public void readFromParcel(Parcel in) {
        iksn = in.createByteArray();
        keyType = in.readInt();
        kcvType = in.readInt();
        keyAlg = in.readInt();
        keyIndex = in.readInt();
        kcv = in.createByteArray();
        cipherKeyValue = in.createByteArray();
        indexProtectionKey = in.readInt();
        typeProtectionKey = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(iksn);
        out.writeInt(keyType);
        out.writeInt(kcvType);
        out.writeInt(keyAlg);
        out.writeInt(keyIndex);
        out.writeByteArray(kcv);
        out.writeByteArray(cipherKeyValue);
        out.writeInt(indexProtectionKey);
        out.writeInt(typeProtectionKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICipherKeyInfo> CREATOR = new Creator<ICipherKeyInfo>() {
        @Override
        public ICipherKeyInfo createFromParcel(Parcel in) {
            ICipherKeyInfo value = new ICipherKeyInfo();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ICipherKeyInfo[] newArray(int size) {
            return new ICipherKeyInfo[size];
        }
    };
}
