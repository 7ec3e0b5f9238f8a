package com.cyteno.paxpay;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the POSLink transactions one after another on a single background thread, and hands their
 * results back on the main thread.
 */
public class POSLinkThreadPool {

    private static volatile POSLinkThreadPool instance;

    private final ExecutorService singleThread = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static POSLinkThreadPool getInstance() {
        if (instance == null) {
            synchronized (POSLinkThreadPool.class) {
                if (instance == null) {
                    instance = new POSLinkThreadPool();
                }
            }
        }
        return instance;
    }

    public void runInSingleThread(Runnable task) {
        singleThread.execute(task);
    }

    public void runUIThread(Runnable task) {
        uiHandler.post(task);
    }
}
