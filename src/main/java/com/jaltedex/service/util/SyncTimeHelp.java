package com.jaltedex.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Keeps a clock (the consumer's) on the system time: at start and whenever the system time is set. */
public class SyncTimeHelp {
    /** The SP clock counts whole seconds: a smaller difference is left alone. */
    private static final long MAX_DIFF_MS = 2000;

    public static void start(Context context, ISyncTimeConsumer consumer) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sync(consumer);
            }
        }, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        sync(consumer);
    }

    public static void sync(ISyncTimeConsumer consumer) {
        try {
            long spTime = consumer.getSpTime();
            long now = System.currentTimeMillis();
            if (Math.abs(now - spTime) > MAX_DIFF_MS) {
                consumer.setSpTime(now);
                consumer.saveLog("sp time " + spTime + " set to " + now);
            }
        } catch (Exception e) {
            consumer.saveLog("sync fail: " + e.getMessage());
        }
    }

    public abstract static class ISyncTimeConsumer {
        public abstract long getSpTime() throws Exception;

        public abstract void setSpTime(long date) throws Exception;

        public abstract void saveLog(String msg);
    }
}
