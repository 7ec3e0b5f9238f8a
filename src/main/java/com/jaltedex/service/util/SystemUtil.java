package com.jaltedex.service.util;

import android.os.Build;

public class SystemUtil {
    public static boolean isP5K() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("P5K");
    }

    /** The P5K's SP drives its own keypad and beeper; on the other models the service plays the beep. */
    public static boolean isNotSupportSPBeep() {
        return !isP5K();
    }
}
