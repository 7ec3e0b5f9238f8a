// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.util;

/** The SDK's log: configure opens the day's file, deleteExpiredLog drops files past the days kept. */
public interface RealLog {
    void configure();

    void deleteExpiredLog();

    void info(String msg);

    void error(String msg, Throwable throwable);

    void error(String msg);
}
