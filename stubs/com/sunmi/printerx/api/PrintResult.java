// Stand-in for the PrinterX printer SDK (com.sunmi.printerx, vendor SDK not served): the device's printer.
package com.sunmi.printerx.api;

/** The outcome of a print job: code 0 when printed, else the printer's message. */
public abstract class PrintResult {
    public abstract void onResult(int code, String msg);
}
