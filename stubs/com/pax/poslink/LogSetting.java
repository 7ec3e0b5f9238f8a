// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

/** Where the SDK's daily log files go: directory, file name (before the date) and how many days they are kept (0: all). */
public class LogSetting {
    private static String outputPath;
    private static String logFileName = "POSLink";
    private static String logDays = "30";

    public static String getOutputPath() {
        return outputPath;
    }

    public static void setOutputPath(String path) {
        outputPath = path;
    }

    public static String getLogFileName() {
        return logFileName;
    }

    public static void setLogFileName(String name) {
        logFileName = name;
    }

    public static String getLogDays() {
        return logDays;
    }

    public static void setLogDays(String days) {
        logDays = days;
    }
}
