/*
 * Mutable holder whose public fields are set through setters: a track standard, plus one status
 * and one data string for each of tracks 1 to 3; there are no getters, so readers use the fields
 * directly.
 */
package com.jaltedex.smartpos.cardreader;

/**
 * 磁条卡数据：磁道标准，以及每个磁道的状态和数据
 */
public class MagCardResponse {
    /**
     * Any field never set keeps the Java default, 0 for the standard and statuses and null for the
     * data strings.
     */
    public int trackStandard;
    public int track1Status;
    public String track1Data;
    public int track2Status;
    public String track2Data;
    public int track3Status;
    public String track3Data;

    public void setTrackStandard(int trackStandard) {
        this.trackStandard = trackStandard;
    }

    public void setTrack1Status(int track1Status) {
        this.track1Status = track1Status;
    }

    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    public void setTrack2Status(int track2Status) {
        this.track2Status = track2Status;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setTrack3Status(int track3Status) {
        this.track3Status = track3Status;
    }

    public void setTrack3Data(String track3Data) {
        this.track3Data = track3Data;
    }
}
