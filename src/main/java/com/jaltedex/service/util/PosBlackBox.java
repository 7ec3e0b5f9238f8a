/*
 * Appends one timestamped line per event to a log file in the app's files directory, through a
 * single shared instance, and falls back to the Android log when a write fails.
 */
package com.jaltedex.service.util;

import com.jaltedex.service.AppServiceApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The service's event log, kept in blackbox.log in its files folder: one line an event. */
public class PosBlackBox {
    private static final PosBlackBox INS = new PosBlackBox();

    public static PosBlackBox ins() {
        return INS;
    }

    /**
     * Synchronized on the instance, so concurrent callers through ins() write whole lines one at a
     * time.
     */
    public synchronized void saveEventLog(String tag, String[] msgs) {
        File file = new File(AppServiceApplication.getContextObject().getFilesDir(), "blackbox.log");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The true flag appends, keeping earlier lines; try-with-resources closes the writer even
        // when the write throws.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + tag + ": " + String.join(" ", msgs) + "\n");
        } catch (IOException e) {
            WLog.logDefault("PosBlackBox", "saveEventLog fail " + e);
        }
    }
}
