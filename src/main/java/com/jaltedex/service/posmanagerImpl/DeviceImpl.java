package com.jaltedex.service.posmanagerImpl;

import com.wise.posservice.posmanager.jnihelper.Device;

import java.nio.charset.StandardCharsets;

/** The SP's device functions: its clock, as 14 digits yyyyMMddHHmmss (UTC). */
public class DeviceImpl {
    private static final DeviceImpl INSTANCE = new DeviceImpl();

    public static DeviceImpl getInstance() {
        return INSTANCE;
    }

    /** The SP's time, or null when the SP does not answer. */
    public String getDateTime() {
        byte[] dateTime = new byte[14];
        return Device.getDateTime(dateTime) == 0 ? new String(dateTime, StandardCharsets.US_ASCII) : null;
    }

    /** Sets the SP's time: 0 when done. */
    public int setDateTime(String dateTime) {
        return Device.setDateTime(dateTime.getBytes(StandardCharsets.US_ASCII));
    }
}
