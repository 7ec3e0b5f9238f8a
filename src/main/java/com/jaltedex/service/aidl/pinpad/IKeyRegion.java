/*
 * An immutable rectangle plus a key kind, sent across Binder as five ints.
 */
package com.jaltedex.service.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key area of the on-screen PIN pad: its rectangle on the screen and its KeyRegionType.
 */
public class IKeyRegion implements Parcelable {
    /**
     * Final fields, so a region never changes once built.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int keyRegionType;

    public IKeyRegion(int left, int top, int right, int bottom, int keyRegionType) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.keyRegionType = keyRegionType;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(right);
        out.writeInt(bottom);
        out.writeInt(keyRegionType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IKeyRegion> CREATOR = new Creator<IKeyRegion>() {
        @Override
        public IKeyRegion createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill left, top, right,
            // bottom and keyRegionType in the order writeToParcel wrote them; there is no
            // readFromParcel because the final fields can only be set in the constructor.
            return new IKeyRegion(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public IKeyRegion[] newArray(int size) {
            return new IKeyRegion[size];
        }
    };
}
