/*
 * Holds the settings of one PIN entry: time limits, length limits, keypad layout, key beeps, and
 * the opt and consider settings for zero, short or long PINs, clear, cancel, backspace and
 * timeout. Setters only store the value. It crosses Binder as thirteen ints in one fixed order,
 * booleans as 1 or 0, and CREATOR rebuilds it through readFromParcel.
 */
package com.jaltedex.service.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one PIN entry, as the service receives them.
 */
public class IPinOption implements Parcelable {
    public int maxWaitingSeconds;
    public int pinCacheSeconds;
    public int minPinLength;
    public int maxPinLength;
    public boolean randomKeyPad;
    public int optZeroPinLen;
    /**
     * An int, though the other consider fields are booleans, so it crosses unchanged rather than
     * being folded to 1 or 0.
     */
    public int considerClearKeyAsCancel;
    public boolean considerCancelAsBypass;
    public int optPinLenLessThanMinLen;
    public int optPinLenGreaterThanMaxLen;
    public int optBehaviorOfBackspace;
    public boolean considerTimeoutAsBypass;
    /**
     * Every field left unset is sent as 0 or false, so a receiver cannot tell an unset option from
     * one set to zero.
     */
    public boolean beepWhenPressKey;

    public void setBeepWhenPressKey(boolean beepWhenPressKey) {
        this.beepWhenPressKey = beepWhenPressKey;
    }

    public void setConsiderCancelAsBypass(boolean considerCancelAsBypass) {
        this.considerCancelAsBypass = considerCancelAsBypass;
    }

    public void setConsiderClearKeyAsCancel(int considerClearKeyAsCancel) {
        this.considerClearKeyAsCancel = considerClearKeyAsCancel;
    }

    public void setConsiderTimeoutAsBypass(boolean considerTimeoutAsBypass) {
        this.considerTimeoutAsBypass = considerTimeoutAsBypass;
    }

    public void setMaxPinLength(int maxPinLength) {
        this.maxPinLength = maxPinLength;
    }

    public void setMaxWaitingSeconds(int maxWaitingSeconds) {
        this.maxWaitingSeconds = maxWaitingSeconds;
    }

    public void setOptBehaviorOfBackspace(int optBehaviorOfBackspace) {
        this.optBehaviorOfBackspace = optBehaviorOfBackspace;
    }

    public void setOptPinLenGreaterThanMaxLen(int optPinLenGreaterThanMaxLen) {
        this.optPinLenGreaterThanMaxLen = optPinLenGreaterThanMaxLen;
    }

    public void setOptPinLenLessThanMinLen(int optPinLenLessThanMinLen) {
        this.optPinLenLessThanMinLen = optPinLenLessThanMinLen;
    }

    public void setOptZeroPinLen(int optZeroPinLen) {
        this.optZeroPinLen = optZeroPinLen;
    }

    public void setPinCacheSeconds(int pinCacheSeconds) {
        this.pinCacheSeconds = pinCacheSeconds;
    }

    public void setRandomKeyPad(boolean randomKeyPad) {
        this.randomKeyPad = randomKeyPad;
    }

    public void setMinPinLength(int minPinLength) {
        this.minPinLength = minPinLength;
    }

    /**
     * The reading order is the wire format: four ints, randomKeyPad, two ints,
     * considerCancelAsBypass, three opt ints, then the timeout and beep flags; a field inserted
     * here must go to the same place in writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        maxWaitingSeconds = in.readInt();
        pinCacheSeconds = in.readInt();
        minPinLength = in.readInt();
        maxPinLength = in.readInt();
        // Any nonzero int reads as true, so a sender writing 2 still gets a set flag;
        // writeToParcel only ever writes 1 or 0.
        randomKeyPad = in.readInt() != 0;
        optZeroPinLen = in.readInt();
        considerClearKeyAsCancel = in.readInt();
        considerCancelAsBypass = in.readInt() != 0;
        optPinLenLessThanMinLen = in.readInt();
        optPinLenGreaterThanMaxLen = in.readInt();
        optBehaviorOfBackspace = in.readInt();
        considerTimeoutAsBypass = in.readInt() != 0;
        beepWhenPressKey = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(maxWaitingSeconds);
        out.writeInt(pinCacheSeconds);
        out.writeInt(minPinLength);
        out.writeInt(maxPinLength);
        // Booleans go out as ints, so each field takes one 4-byte slot that matches a readInt call
        // on the other side.
        out.writeInt(randomKeyPad ? 1 : 0);
        out.writeInt(optZeroPinLen);
        out.writeInt(considerClearKeyAsCancel);
        out.writeInt(considerCancelAsBypass ? 1 : 0);
        out.writeInt(optPinLenLessThanMinLen);
        out.writeInt(optPinLenGreaterThanMaxLen);
        out.writeInt(optBehaviorOfBackspace);
        out.writeInt(considerTimeoutAsBypass ? 1 : 0);
        out.writeInt(beepWhenPressKey ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPinOption> CREATOR = new Creator<IPinOption>() {
        @Override
        public IPinOption createFromParcel(Parcel in) {
            IPinOption value = new IPinOption();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IPinOption[] newArray(int size) {
            return new IPinOption[size];
        }
    };
}
