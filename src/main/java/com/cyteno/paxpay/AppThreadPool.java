package com.cyteno.paxpay;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads besides the POSLink transaction thread: a pool for background work such as
 * printing, a separate thread for device settings, and the main thread.
 */
public class AppThreadPool {

    private static volatile AppThreadPool instance;

    private final ExecutorService background = Executors.newCachedThreadPool();
    private final ExecutorService otherThread = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static AppThreadPool getInstance() {
        if (instance == null) {
            synchronized (AppThreadPool.class) {
                if (instance == null) {
                    instance = new AppThreadPool();
                }
            }
        }
        return instance;
    }

    public void runInBackground(Runnable task) {
        background.execute(task);
    }

    public void runInOtherThread(Runnable task) {
        otherThread.execute(task);
    }

    public void runOnUiThread(Runnable task) {
        uiHandler.post(task);
    }
}
