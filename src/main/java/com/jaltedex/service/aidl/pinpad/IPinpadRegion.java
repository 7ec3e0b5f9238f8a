/*
 * Describes the on-screen PIN pad as one outer IKeyRegion and two lists of key regions, and
 * crosses Binder by nesting IKeyRegion's own parcel format.
 */
package com.jaltedex.service.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The on-screen PIN pad: the keyboard area and its function and number keys.
 */
public class IPinpadRegion implements Parcelable {
    public IKeyRegion keyboardRegion;
    public List<IKeyRegion> funcKeyList;
    public List<IKeyRegion> numKeyList;

    /**
     * The setters keep the given object and lists themselves, so later changes by the caller show
     * here.
     */
    public void setKeyboardRegion(IKeyRegion keyboardRegion) {
        this.keyboardRegion = keyboardRegion;
    }

    public void setFuncKeyList(List<IKeyRegion> funcKeyList) {
        this.funcKeyList = funcKeyList;
    }

    public void setNumKeyList(List<IKeyRegion> numKeyList) {
        this.numKeyList = numKeyList;
    }

    public void readFromParcel(Parcel in) {
        // Pairs with writeTypedObject, which writes a marker before the object, so a null
        // keyboardRegion comes back null.
        keyboardRegion = in.readTypedObject(IKeyRegion.CREATOR);
        // A null list is written with a count of -1 and read back as null, and an empty list as an
        // empty list; funcKeyList comes before numKeyList on both sides.
        funcKeyList = in.createTypedArrayList(IKeyRegion.CREATOR);
        numKeyList = in.createTypedArrayList(IKeyRegion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedObject(keyboardRegion, flags);
        out.writeTypedList(funcKeyList);
        out.writeTypedList(numKeyList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPinpadRegion> CREATOR = new Creator<IPinpadRegion>() {
        @Override
        public IPinpadRegion createFromParcel(Parcel in) {
            IPinpadRegion value = new IPinpadRegion();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IPinpadRegion[] newArray(int size) {
            return new IPinpadRegion[size];
        }
    };
}
