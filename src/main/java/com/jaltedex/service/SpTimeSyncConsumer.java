/*
 * Connects the SP clock to the time-sync helper. getSpTime reads the device date-time string and
 * turns it into epoch milliseconds. setSpTime formats epoch milliseconds into the same string and
 * writes it to the device. saveLog records sync messages in the event log. Both directions use the
 * same UTC pattern, so a value written and read back matches to the second.
 */
package com.jaltedex.service;

import com.jaltedex.service.posmanagerImpl.DeviceImpl;
import com.jaltedex.service.util.PosBlackBox;
import com.jaltedex.service.util.SyncTimeHelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SpTimeSyncConsumer extends SyncTimeHelp.ISyncTimeConsumer {
    private final AppServiceApplication application;

    public SpTimeSyncConsumer(AppServiceApplication application) {
        super();
        this.application = application;
    }

    @Override
    public long getSpTime() throws Exception {
        DeviceImpl deviceImpl = DeviceImpl.getInstance();
        deviceImpl.getDateTime();

        String time = deviceImpl.getDateTime();
        if (time == null) {
            throw new Exception("get sp data time fail ");
        }
        // The string is read as 14 digits in UTC, so the phone's local time zone does not shift
        // the result. A string that does not match makes parse throw.
        SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
        pattern.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = pattern.parse(time);
        return date.getTime();
    }

    @Override
    public void saveLog(String msg) {
        PosBlackBox.ins().saveEventLog("Sync Time", new String[]{msg});
    }

    @Override
    public void setSpTime(long date) throws Exception {
        SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
        pattern.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Milliseconds below one second are dropped by the pattern before the value is written.
        String syncSp = pattern.format(new Date(date));
        int ret = DeviceImpl.getInstance().setDateTime(syncSp);
        // Any nonzero return from setDateTime counts as failure, and the code is reported in the
        // message.
        if (ret != 0) {
            throw new Exception("set sp data time fail " + ret);
        }
    }
}
