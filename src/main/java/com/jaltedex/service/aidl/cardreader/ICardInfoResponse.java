/*
 * Carries a card command's result across binder as a Parcelable. errorCode, statusCode and
 * cardResponse are written and read in that same order, so writeToParcel and readFromParcel must
 * change together. CREATOR builds an empty instance and fills it from the parcel.
 */
package com.jaltedex.service.aidl.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a Mifare Plus command: its error code, the card status and the card's answer.
 */
public class ICardInfoResponse implements Parcelable {
    public int errorCode;
    public int statusCode;
    public byte[] cardResponse;

    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
        statusCode = in.readInt();
        // createByteArray returns null where a null array was written, so cardResponse may be
        // null.
        cardResponse = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeInt(statusCode);
        out.writeByteArray(cardResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICardInfoResponse> CREATOR = new Creator<ICardInfoResponse>() {
        @Override
        public ICardInfoResponse createFromParcel(Parcel in) {
            ICardInfoResponse value = new ICardInfoResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ICardInfoResponse[] newArray(int size) {
            return new ICardInfoResponse[size];
        }
    };
}
