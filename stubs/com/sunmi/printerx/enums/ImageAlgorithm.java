// Stand-in for the PrinterX printer SDK (com.sunmi.printerx, vendor SDK not served): the device's printer.
package com.sunmi.printerx.enums;

/** How an image is turned into printer dots. */
public enum ImageAlgorithm {
    /** A dot where the pixel is darker than the style's value (0-255). */
    BINARIZATION
}
