// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pax.poslink.POSLinkAndroid;

/** The terminal's printer: it prints a bitmap scaled to the paper's width and logs what it printed. */
public class POSLinkPrinter {
    private static POSLinkPrinter instance;

    private int gray;
    private int printWidth = 384;

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter();
        }
        return instance;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
    }

    public void setTypeFace(Typeface typeface) {
    }

    public synchronized void print(Bitmap bitmap, PrintListener listener, int mode, boolean[] options) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            listener.onError(new ProcessResult("Nothing to print"));
            return;
        }
        int height = Math.max(1, bitmap.getHeight() * printWidth / bitmap.getWidth());
        Bitmap paper = Bitmap.createScaledBitmap(bitmap, printWidth, height, true);
        POSLinkAndroid.getLog().info("Print " + paper.getWidth() + "x" + paper.getHeight() + " gray=" + gray);
        listener.onSuccess();
    }

    /** Sign data is the pen's track: points "x,y" joined by "^", drawn black on white. */
    public static Bitmap convertSignDataToBitmap(String signData) {
        String[] points = signData.split("\\^");
        float[] xy = new float[points.length * 2];
        float width = 1;
        float height = 1;
        for (int i = 0; i < points.length; i++) {
            String[] p = points[i].split(",");
            xy[2 * i] = Float.parseFloat(p[0]);
            xy[2 * i + 1] = Float.parseFloat(p[1]);
            width = Math.max(width, xy[2 * i] + 1);
            height = Math.max(height, xy[2 * i + 1] + 1);
        }
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 2; i < xy.length; i += 2) {
            canvas.drawLine(xy[i - 2], xy[i - 1], xy[i], xy[i + 1], new Paint());
        }
        return bitmap;
    }
}
