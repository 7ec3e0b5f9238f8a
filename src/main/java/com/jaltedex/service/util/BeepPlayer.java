/*
 * Plays one alarm tone through a single shared ToneGenerator.
 */
package com.jaltedex.service.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class BeepPlayer {
    private static ToneGenerator toneGenerator;

    public static synchronized void onTamperTriggered(Context context) {
        // Made once on first use and kept; synchronized stops two callers from making two
        // generators.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 1000);
    }
}
