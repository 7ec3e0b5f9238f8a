// Stand-in for the PrinterX printer SDK (com.sunmi.printerx, vendor SDK not served): the device's printer.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.style.BitmapStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Line printing: each call prints its rows of dots ('#' a dot, '.' none) on the paper at once, or, in transaction
 * mode, queues them until printTrans prints the queue as one job.
 */
public class LineApi {
    private final List<String> paper;
    private List<String> queue;

    public LineApi(List<String> paper) {
        this.paper = paper;
    }

    public void enableTransMode(boolean enable) {
        queue = enable ? new ArrayList<>() : null;
    }

    public void printBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("bitmap is null");
        }
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // transparent pixels leave the paper white
                row.append(Color.alpha(pixel) >= 128 && gray < style.getValue() ? '#' : '.');
            }
            rows.add(row.toString());
        }
        print(rows);
    }

    /** Feeds the printed part out of the printer. */
    public void autoOut() {
        print(List.of(""));
    }

    public void printTrans(PrintResult result) {
        if (queue == null) {
            result.onResult(-1, "transaction mode is off");
            return;
        }
        paper.addAll(queue);
        queue.clear();
        result.onResult(0, "");
    }

    private void print(List<String> rows) {
        (queue != null ? queue : paper).addAll(rows);
    }
}
