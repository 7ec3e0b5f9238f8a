/*
 * Carries an error code and the keyboard backlight level across Binder as two ints; CREATOR fills
 * a new instance through readFromParcel.
 */
package com.jaltedex.service.aidl.insider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The keyboard backlight level and the error code of reading it.
 */
public class IBacklightResponse implements Parcelable {
    public int errorCode;
    public int kbdBacklightLevel;

    /**
     * errorCode comes first and the level second, matching writeToParcel; the level is read
     * whatever errorCode holds, so it is whatever the sender wrote even when errorCode reports a
     * failure.
     */
    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
        kbdBacklightLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeInt(kbdBacklightLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IBacklightResponse> CREATOR = new Creator<IBacklightResponse>() {
        @Override
        public IBacklightResponse createFromParcel(Parcel in) {
            IBacklightResponse value = new IBacklightResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IBacklightResponse[] newArray(int size) {
            return new IBacklightResponse[size];
        }
    };
}
