// Stand-in for the secure processor's device JNI helper (the device): the events it raises and its clock, as a test or the runner sets them.
package com.wise.posservice.posmanager.jnihelper;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.TimeZone;

public class Device {
    static final ArrayDeque<byte[]> EVENTS = new ArrayDeque<>();
    /** The SP clock less the host's, in ms. */
    private static volatile long clockOffset;

    /** The SP raises an event: its type byte, then its data. */
    public static void raiseEvent(byte... event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
            EVENTS.notifyAll();
        }
    }

    /** Takes the oldest pending event into data: 0, or -1 when none is pending. */
    public static int getInterruptEvents(byte[] data, int[] dataLen) {
        byte[] event;
        synchronized (EVENTS) {
            event = EVENTS.poll();
        }
        if (event == null) {
            return -1;
        }
        dataLen[0] = Math.min(event.length, data.length);
        System.arraycopy(event, 0, data, 0, dataLen[0]);
        return 0;
    }

    /** The SP clock as 14 ASCII digits yyyyMMddHHmmss (UTC) in dateTime: 0. */
    public static int getDateTime(byte[] dateTime) {
        byte[] now = format().format(new Date(System.currentTimeMillis() + clockOffset)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(now, 0, dateTime, 0, now.length);
        return 0;
    }

    /** Sets the SP clock from 14 ASCII digits yyyyMMddHHmmss (UTC): 0, or -1 for other text. */
    public static int setDateTime(byte[] dateTime) {
        try {
            clockOffset = format().parse(new String(dateTime, StandardCharsets.US_ASCII)).getTime() - System.currentTimeMillis();
            return 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
