// Stand-in for the device's thermal printer (device): queues what it is asked to print, prints it on its paper roll
// and counts the paper it used.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.printer.IPrinter;
import com.jaltedex.service.aidl.printer.IPrinterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lengths are in dots along the paper: a text line takes its font size and the line spacing, a picture, QR code or
 * bar code its height, a feed its dots.
 */
class PrinterModule extends IPrinter.Stub {
    private static final int HEAD_DOTS = 384;
    private static final int GRAY_LEVELS = 5;
    /** A 20 m roll at 8 dots a millimetre. */
    private static final int ROLL_DOTS = 20 * 1000 * 8;

    private boolean ready;
    /** Gray level, line spacing, font and alignment, as set. */
    private final Bundle settings = new Bundle();
    /** The lengths of the queued items. */
    private final List<Integer> job = new ArrayList<>();
    private int paperLeft = ROLL_DOTS;
    private int mileage;

    @Override
    public int printerInit() {
        ready = true;
        job.clear();
        settings.clear();
        return 0;
    }

    @Override
    public int setGrayLevel(int level) {
        if (level < 1 || level > GRAY_LEVELS) {
            return BAD_PARAM;
        }
        settings.putInt("gray", level);
        return 0;
    }

    @Override
    public int setPrintFont(Bundle font) {
        if (font == null) {
            return BAD_PARAM;
        }
        settings.putAll(font);
        return 0;
    }

    @Override
    public int setDefaultAlignment(Bundle alignment) {
        settings.putAll(alignment);
        return 0;
    }

    @Override
    public int setLineSpacing(int spacing) {
        if (spacing < 0) {
            return BAD_PARAM;
        }
        settings.putInt("lineSpacing", spacing);
        return 0;
    }

    @Override
    public int addSingleText(Bundle text) {
        return queue(text.getString("Text") == null ? -1 : line(text));
    }

    /** The columns share one line, as high as the tallest. */
    @Override
    public int addMultiText(List<Bundle> texts) {
        int height = texts.isEmpty() ? -1 : 0;
        for (Bundle text : texts) {
            height = text.getString("Text") == null ? -1 : Math.max(height, line(text));
        }
        return queue(height);
    }

    private int line(Bundle text) {
        return text.getInt("FontSize") + (text.getBoolean("LineSpacingEffective") ? settings.getInt("lineSpacing") : 0);
    }

    @Override
    public int addPicture(int align, Bitmap picture) {
        return queue(picture.getWidth() > HEAD_DOTS ? -1 : picture.getHeight());
    }

    @Override
    public int addQrCode(int width, int height, String qrCode) {
        return queue(qrCode == null || qrCode.isEmpty() || width > HEAD_DOTS ? -1 : height);
    }

    @Override
    public int addBarCode(int barCodeType, int width, int height, String barCode) {
        return queue(barCode.isEmpty() || width > HEAD_DOTS ? -1 : height);
    }

    @Override
    public int feedPaper(int dots) {
        return queue(dots);
    }

    /** Queues an item of that length; a negative length stands for a bad item. */
    private int queue(int length) {
        if (!ready) {
            return BAD_STATE;
        }
        if (length < 0) {
            return BAD_PARAM;
        }
        job.add(length);
        return 0;
    }

    /** Prints the queue item by item, reporting the percentage done, unless the roll is too short for it. */
    @Override
    public void startPrinting(Bundle options, IPrinterListener listener) throws RemoteException {
        int length = 0;
        for (int item : job) {
            length += item;
        }
        if (!ready) {
            listener.onError(BAD_STATE);
            return;
        }
        if (length > paperLeft) {
            paperLeft = 0;
            listener.onError(FAILED);
            return;
        }
        for (int i = 0; i < job.size(); i++) {
            listener.onReport((i + 1) * 100 / job.size());
        }
        paperLeft -= length;
        mileage += length;
        job.clear();
        listener.onFinish();
    }

    /** Prints rows of dots at once, as the secure processor's raw printing does. */
    int printRows(int rows) {
        if (rows > paperLeft) {
            paperLeft = 0;
            return FAILED;
        }
        paperLeft -= rows;
        mileage += rows;
        return 0;
    }

    @Override
    public int getPrinterMileage(int[] mileage) {
        mileage[0] = this.mileage;
        return 0;
    }

    @Override
    public int clearPrinterMileage() {
        mileage = 0;
        return 0;
    }

    /** "paper": 1 when the roll has run out, 0 while there is paper. */
    @Override
    public Bundle getPrinterStatus() {
        Bundle status = new Bundle();
        status.putInt("paper", paperLeft > 0 ? 0 : 1);
        return status;
    }
}
