/*
 * Tests the sunmi channel's print method against the printer SDK. setUp takes the default printer
 * from getPrinter's listener and clears its paper, so printer.paper holds only the current test's
 * output, one string per printed line. Replies wrap a message map under "success".
 */
package com.cyteno.sunmi;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.sunmi.printerx.PrinterSdk;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SunmiPluginTest {
    /** A 3x1 grey PNG: pixels 0, 190 and 230. */
    private static final String IMAGE =
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAABCAAAAAA+i0toAAAADElEQVR4nGNg2PcMAAJmAaWHU/z7AAAAAElFTkSuQmCC";
    private DartExecutor dart;
    private PrinterSdk.Printer printer;

    @Before
    public void setUp() throws Exception {
        dart = Runner.start();
        // The test relies on onDefPrinter being called before getPrinter returns; otherwise
        // printer is still null at the clear below.
        PrinterSdk.getInstance().getPrinter(null, new PrinterSdk.PrinterListen() {
            @Override
            public void onDefPrinter(PrinterSdk.Printer p) {
                printer = p;
            }

            @Override
            public void onPrinters(List<PrinterSdk.Printer> printers) {
            }
        });
        printer.paper.clear();
    }

    private Object print(String data) {
        return Runner.call(dart, "sunmi", "print", Collections.singletonMap("printData", data));
    }

    @Test
    public void answersPlatformVersion() {
        assertEquals(Collections.singletonMap("success", "Android " + Build.VERSION.RELEASE),
                Runner.call(dart, "sunmi", "getPlatformVersion", null));
    }

    @Test
    public void printsTheImageBinarisedAt200AndFeedsItOut() {
        assertEquals(Collections.singletonMap("success", Map.of("message", "Success")), print(IMAGE));
        // Worked row: pixels 0 and 190 are below 200 and print as '#', 230 prints '.', and the
        // empty string after it is the feed.
        assertEquals(Arrays.asList("##.", ""), printer.paper);
    }

    @Test
    public void emptyDataIsNoImageForThePrinter() {
        assertEquals(Collections.singletonMap("success", Map.of("message", "printer sdk exception bitmap is null")),
                print(""));
        // Empty data reaches the printer as no bitmap and prints nothing; "A" fails as bad
        // base-64.
        assertEquals(Collections.emptyList(), printer.paper);
        assertEquals(Collections.singletonMap("success", Map.of("message", "printer sdk exception bad base-64")),
                print("A"));
    }
}
