/*
 * Lazily creates one shared executor of five fixed threads, and executeFunction queues each
 * Runnable on it. getInstance uses double-checked locking on the volatile field, so only one
 * shared instance is built. The public constructor still lets callers build more instances, and
 * each of those gets a separate pool.
 */
package com.cyteno.sunmi_card_reader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionThreadPool {

    private static volatile TransactionThreadPool instance;

    private static final Object lock = new Object();


    private final ExecutorService threadPool;

    public TransactionThreadPool() {
        int nThreads = 5;
        this.threadPool = Executors.newFixedThreadPool(nThreads);
    }

    public static TransactionThreadPool getInstance() {
        // The first null check avoids taking the lock once the instance exists; the second stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TransactionThreadPool();
                }
            }
        }
        return instance;
    }

    public void executeFunction(Runnable task) {
        this.threadPool.execute(task);
    }
}
