/*
 * Holds the options of one transaction: a wait limit in milliseconds, four flags and a card type.
 * The setters store what they are given. The object crosses Binder as six ints in one order, with
 * flags as 1 or 0, and CREATOR rebuilds it through readFromParcel.
 */
package com.jaltedex.service.aidl.transaction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one transaction, as the service receives them.
 */
public class ITransOption implements Parcelable {
    /**
     * Milliseconds, unlike IPinOption's maxWaitingSeconds; for example, 30000 means 30 seconds.
     */
    public int maxWaitingMs;
    public boolean forceOnline;
    public boolean skipPinVerification;
    public boolean seePhoneStartTransAgain;
    /**
     * Unset fields go out as 0 or false.
     */
    public boolean waitCardBeforeTransaction;
    public int cardType;

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public void setMaxWaitingMs(int maxWaitingMs) {
        this.maxWaitingMs = maxWaitingMs;
    }

    public void setSeePhoneStartTransAgain(boolean seePhoneStartTransAgain) {
        this.seePhoneStartTransAgain = seePhoneStartTransAgain;
    }

    public void setSkipPinVerification(boolean skipPinVerification) {
        this.skipPinVerification = skipPinVerification;
    }

    public void setWaitCardBeforeTransaction(boolean waitCardBeforeTransaction) {
        this.waitCardBeforeTransaction = waitCardBeforeTransaction;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * The order maxWaitingMs, four flags, cardType must match writeToParcel; a flag is true for
     * any nonzero int.
     */
    public void readFromParcel(Parcel in) {
        maxWaitingMs = in.readInt();
        forceOnline = in.readInt() != 0;
        skipPinVerification = in.readInt() != 0;
        seePhoneStartTransAgain = in.readInt() != 0;
        waitCardBeforeTransaction = in.readInt() != 0;
        cardType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean goes out as a 4-byte int, 1 or 0, so the receiver's readInt calls line up.
        out.writeInt(maxWaitingMs);
        out.writeInt(forceOnline ? 1 : 0);
        out.writeInt(skipPinVerification ? 1 : 0);
        out.writeInt(seePhoneStartTransAgain ? 1 : 0);
        out.writeInt(waitCardBeforeTransaction ? 1 : 0);
        out.writeInt(cardType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITransOption> CREATOR = new Creator<ITransOption>() {
        @Override
        public ITransOption createFromParcel(Parcel in) {
            ITransOption value = new ITransOption();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ITransOption[] newArray(int size) {
            return new ITransOption[size];
        }
    };
}
