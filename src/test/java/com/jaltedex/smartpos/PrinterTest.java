/*
 * Checks the printer module. Settings and items are queued after initPrinter, then startPrinting
 * runs the queue and reports progress, completion or errors to the listener. The device keeps a
 * paper mileage that grows with each print. Items added before initPrinter are refused, and a dead
 * service shows up as -1.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.jaltedex.smartpos.printer.AlignmentStyle;
import com.jaltedex.smartpos.printer.Printer;
import com.jaltedex.smartpos.printer.PrinterListener;
import com.jaltedex.smartpos.printer.TextInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private Printer printer;
    private final List<String> events = new ArrayList<>();
    private final PrinterListener listener = new PrinterListener() {
        @Override
        public void onReport(int reportCode) {
            events.add(String.valueOf(reportCode));
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }
    };

    @Before
    public void bind() {
        printer = JalteDexSdkTest.bindDevice().getPrinter();
    }

    @Test
    public void printsTheQueuedItemsAndCountsThePaper() throws JalteDexException {
        assertEquals(0, printer.initPrinter());
        // Gray level 3 is accepted; 9 is refused with 2 in the next test.
        assertEquals(0, printer.setGrayLevel(3));
        printer.setPrintFont(new Bundle());
        printer.setDefaultAlignment(new AlignmentStyle());
        printer.setLineSpacing(6);
        TextInfo spaced = new TextInfo("TOTAL");
        // Marks this text to use the line spacing set above.
        spaced.setLineSpacingEffective(true);
        printer.addSingleText(spaced);
        printer.addMultiText(List.of(new TextInfo("left"), new TextInfo("right")));
        printer.addPicture(1, Bitmap.createBitmap(100, 50, Bitmap.Config.RGB_565));
        printer.addQrCode(200, 200, "https://example.org/receipt");
        printer.addBarCode(1, 300, 80, "1234567890");
        printer.feedPaper(30);
        printer.startPrinting(new Bundle(), listener);

        // The six queued items report k * 100 / 6, truncated, after each one: 16, 33, 50, 66, 83,
        // 100. The font, alignment and spacing settings add no step.
        assertEquals(List.of("16", "33", "50", "66", "83", "100", "finish"), events);
        // The expected mileage pairs each item with a height: 30 for the spaced text, 24 for the
        // two-column row, 50 for the picture, 200 for the QR code, 80 for the bar code and 30 fed.
        assertEquals(30 + 24 + 50 + 200 + 80 + 30, printer.getPrinterMileage());
        assertEquals(0, printer.getPrinterStatus().get("paper"));
        printer.clearPrinterMileage();
        assertEquals(0, printer.getPrinterMileage());
    }

    @Test
    public void refusesWorkBeforeInitAndBadItems() throws JalteDexException {
        // Before initPrinter, adding throws 3, while printing reports error 3 through the listener
        // instead of throwing.
        assertEquals(3, JalteDexSdkTest.code(() -> printer.addSingleText(new TextInfo("early"))));
        printer.startPrinting(new Bundle(), listener);
        assertEquals(List.of("error 3"), events);

        printer.initPrinter();
        assertEquals(2, printer.setGrayLevel(9));
        // Null text and a null bar code value are both refused with 7101.
        assertEquals(7101, JalteDexSdkTest.code(() -> printer.addSingleText(null)));
        assertEquals(7101, JalteDexSdkTest.code(() -> printer.addBarCode(1, 300, 80, null)));
        Bitmap tooWide = Bitmap.createBitmap(400, 10, Bitmap.Config.RGB_565);
        // A 400-pixel-wide picture is refused with 2, whereas the 100-pixel one above was
        // accepted.
        assertEquals(2, JalteDexSdkTest.code(() -> printer.addPicture(1, tooWide)));
    }

    @Test
    public void aPrintServiceThatDiedIsReportedAsAFailure() throws JalteDexException {
        JalteDexSdkTest.killService();
        printer = JalteDexSdk.getInstance().getPrinter();
        printer.startPrinting(new Bundle(), listener);
        // A dead service shows up as -1: through the listener while printing, and as a thrown code
        // when reading the status.
        assertEquals(List.of("error -1"), events);
        assertEquals(-1, JalteDexSdkTest.code(printer::getPrinterStatus));
    }
}
