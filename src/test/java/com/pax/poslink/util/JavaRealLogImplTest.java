/*
 * Checks the daily log writer. It names files as prefix plus yyyyMMdd plus .log in the given
 * folder, and it switches to a new file only when its stored logDate differs from today.
 * deleteExpiredLog removes files of its own prefix that are older than the days kept.
 */
package com.pax.poslink.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.log.SubLogSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JavaRealLogImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Formats the date that many days before today as yyyyMMdd, the form used in log file names.
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    @Test
    public void opensANewFileOnANewDayAndDeletesFilesOlderThanTheDaysKept() throws Exception {
        File dir = tmp.getRoot();
        File old = new File(dir, "T" + daysAgo(31) + ".log");
        File kept = new File(dir, "T" + daysAgo(30) + ".log");
        File other = new File(dir, "U" + daysAgo(31) + ".log");
        for (File file : new File[]{old, kept, other}) {
            assertTrue(file.createNewFile());
        }
        File today = new File(dir, "T" + daysAgo(0) + ".log");
        JavaRealLogImpl log = new JavaRealLogImpl(new SubLogSetting(dir.getPath(), "T", "30"));

        log.info("first");
        // While the date is unchanged the writer does not reopen its file, so today's deleted file
        // stays missing after the next line.
        assertTrue(today.delete());
        log.info("same day");
        assertFalse(today.exists());
        Field logDate = JavaRealLogImpl.class.getDeclaredField("logDate");
        logDate.setAccessible(true);
        // Setting logDate to yesterday makes the next call open today's file again; that file then
        // holds only the timestamped "next day" line.
        logDate.set(log, daysAgo(1));
        log.error("next day");
        assertTrue(new String(Files.readAllBytes(today.toPath())).matches("\\[[-\\d :.]+]next day\\R"));

        log.deleteExpiredLog();
        // With 30 days kept, the 31-day-old file goes, the 30-day-old one stays, and the file with
        // prefix U is left alone.
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertTrue(other.exists());
    }
}
