// Stand-in for the PrinterX printer SDK (com.sunmi.printerx, vendor SDK not served): the device's printer.
package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.LineApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device has one printer, built in; it is also the default one. */
public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    private final Printer printer = new Printer();

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        listen.onPrinters(Collections.singletonList(printer));
        listen.onDefPrinter(printer);
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        /** What has come out of the printer, one row of dots a line. */
        public final List<String> paper = new ArrayList<>();
        private final LineApi lineApi = new LineApi(paper);

        public LineApi lineApi() throws SdkException {
            return lineApi;
        }
    }
}
