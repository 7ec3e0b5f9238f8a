/*
 * Holds one rectangular screen area of a PIN pad, given by its top-left and bottom-right corners
 * plus an int region type, and allows only reading once built.
 */
package com.jaltedex.smartpos.pinpad;

public class KeyRegion {
    /**
     * 屏幕左上角坐标
     */
    private int mLeft;
    private int mTop;
    /**
     * 屏幕右下角坐标
     */
    private int mRight;
    private int mBottom;

    private int mKeyRegionType;

    /**
     * Leaves every coordinate and the type at 0, and 0 equals KEY_REGION_TYPE_KEYBOARD.
     */
    public KeyRegion() {
    }

    public KeyRegion(final int left, final int top, final int right, final int bottom, final int keyRegionType) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mKeyRegionType = keyRegionType;
    }

    public int getBottom() {
        return mBottom;
    }

    public int getKeyRegionType() {
        return mKeyRegionType;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getRight() {
        return mRight;
    }

    public int getTop() {
        return mTop;
    }
}
