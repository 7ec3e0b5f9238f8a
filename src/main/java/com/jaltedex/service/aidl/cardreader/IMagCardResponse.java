/*
 * Carries magnetic-stripe results across binder as a Parcelable: first the track standard, then a
 * status int and a data string for each of tracks 1 to 3. The getters only read the public fields.
 * CREATOR rebuilds an instance by filling an empty object from the parcel.
 */
package com.jaltedex.service.aidl.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracks read from a magnetic stripe: the service fills it in.
 */
public class IMagCardResponse implements Parcelable {
    public int trackStandard;
    public int track1Status;
    public String track1Data;
    public int track2Status;
    public String track2Data;
    public int track3Status;
    public String track3Data;

    public int getTrackStandard() {
        return trackStandard;
    }

    public int getTrack1Status() {
        return track1Status;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public int getTrack2Status() {
        return track2Status;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public int getTrack3Status() {
        return track3Status;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    /**
     * The read order must mirror writeToParcel field for field. Swapping any two lines would put
     * values into the wrong fields, or read an int where a string was written and misalign every
     * field after it.
     */
    public void readFromParcel(Parcel in) {
        trackStandard = in.readInt();
        track1Status = in.readInt();
        // readString gives null where the sender wrote null, so any track's data may be null.
        track1Data = in.readString();
        track2Status = in.readInt();
        track2Data = in.readString();
        track3Status = in.readInt();
        track3Data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(trackStandard);
        out.writeInt(track1Status);
        out.writeString(track1Data);
        out.writeInt(track2Status);
        out.writeString(track2Data);
        out.writeInt(track3Status);
        out.writeString(track3Data);
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds only ints and strings and no file descriptors.
        return 0;
    }

    public static final Creator<IMagCardResponse> CREATOR = new Creator<IMagCardResponse>() {
        @Override
        public IMagCardResponse createFromParcel(Parcel in) {
            IMagCardResponse value = new IMagCardResponse();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public IMagCardResponse[] newArray(int size) {
            return new IMagCardResponse[size];
        }
    };
}
