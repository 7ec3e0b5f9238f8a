// Stand-in for the PrinterX printer SDK (com.sunmi.printerx, vendor SDK not served): the device's printer.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.ImageAlgorithm;

/** How a bitmap is printed: the algorithm (binarisation is the one there is) and its value. */
public class BitmapStyle {
    private ImageAlgorithm algorithm = ImageAlgorithm.BINARIZATION;
    private int value = 128;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public void setAlgorithm(ImageAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
