/*
 * Holds the default placement for printed output passed to Printer.setDefaultAlignment. It sets
 * blank pixel margins above and below QR codes (25 each) and barcodes (0 each), an alignment code
 * that defaults to 2 (right), and a starting x of -1.
 */
package com.jaltedex.smartpos.printer;

/**
 * 打印对齐配置。
 */
public class AlignmentStyle {
    /**
     * 二维码顶部空行像素数
     */
    public int qrTopSpace = 25;
    /**
     * 二维码底部空行像素数。
     */
    public int qrBottomSpace = 25;
    /**
     * 一维码顶部空行像素数
     */
    public int barcodeTopSpace = 0;
    /**
     * 一维码底部空行像素数
     */
    public int barcodeBottomSpace = 0;
    /**
     * 对齐方式 0-向左对齐，1-向中间对齐，2-向右对齐。
     */
    public int align = 2;
    /**
     * 起始位置 x 坐标。
     */
    public int xOffset = -1;

    public int getAlign() {
        return this.align;
    }


    /**
     * Only align and xOffset have accessors; the four spacing fields are read and written directly
     * as public fields.
     */
    public int getxOffset() {
        return this.xOffset;
    }


    public void setAlign(final int align) {
        this.align = align;
    }


    public void setxOffset(final int xOffset) {
        this.xOffset = xOffset;
    }
}
