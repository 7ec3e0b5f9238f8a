/*
 * Carries the card's type, subtype and seven activation byte arrays across Binder, in one fixed
 * order that readFromParcel and writeToParcel share; CREATOR makes an empty instance and fills it
 * from the parcel. The getters return the held arrays themselves, so a caller that changes one
 * changes the response.
 */
package com.jaltedex.service.aidl.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reader learnt of a contactless card while activating it.
 */
public class IRfCardResponse implements Parcelable {
    public int type;
    public int subType;
    /**
     * Any of these arrays may be null: writeByteArray(null) marks it as absent and createByteArray
     * then gives null again, so readers check before using a length.
     */
    public byte[] ATQA;
    public byte[] ATQB;
    public byte[] ATS;
    public byte[] ATTRIBResp;
    public byte[] PUPI;
    public byte[] SAK;
    public byte[] UID;

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getATQA() {
        return ATQA;
    }

    public byte[] getATQB() {
        return ATQB;
    }

    public byte[] getATS() {
        return ATS;
    }

    public byte[] getATTRIBResp() {
        return ATTRIBResp;
    }

    public byte[] getPUPI() {
        return PUPI;
    }

    public byte[] getSAK() {
        return SAK;
    }

    public byte[] getUID() {
        return UID;
    }

    /**
     * Two ints, then ATQA, ATQB, ATS, ATTRIBResp, PUPI, SAK, UID; a field added here must go to
     * the same place in writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        subType = in.readInt();
        ATQA = in.createByteArray();
        ATQB = in.createByteArray();
        ATS = in.createByteArray();
        ATTRIBResp = in.createByteArray();
        PUPI = in.createByteArray();
        SAK = in.createByteArray();
        UID = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(subType);
        out.writeByteArray(ATQA);
        out.writeByteArray(ATQB);
        out.writeByteArray(ATS);
        out.writeByteArray(ATTRIBResp);
        out.writeByteArray(PUPI);
        out.writeByteArray(SAK);
        out.writeByteArray(UID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IRfCardResponse> CREATOR = new Creator<IRfCardResponse>() {
        @Override
        public IRfCardResponse createFromParcel(Parcel in) {
            IRfCardResponse value = new IRfCardResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IRfCardResponse[] newArray(int size) {
            return new IRfCardResponse[size];
        }
    };
}
