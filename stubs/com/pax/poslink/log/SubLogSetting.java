// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.log;

/** A log of its own, apart from LogSetting's: directory, file name and days kept. */
public class SubLogSetting {
    private final String logFilePath;
    private final String logFileName;
    private final String logDays;

    public SubLogSetting(String logFilePath, String logFileName, String logDays) {
        this.logFilePath = logFilePath;
        this.logFileName = logFileName;
        this.logDays = logDays;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String getLogDays() {
        return logDays;
    }
}
