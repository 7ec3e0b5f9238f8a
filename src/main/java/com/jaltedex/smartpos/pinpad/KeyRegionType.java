/*
 * Defines the int codes 0 to 5 that label a key region as the whole keyboard, the enter, clear,
 * delete or cancel key, or a number key.
 */
package com.jaltedex.smartpos.pinpad;

/**
 * 按键分区类型
 */
public final class KeyRegionType {
    /**
     * 键盘
     */
    public static final int KEY_REGION_TYPE_KEYBOARD = 0;
    /**
     * 确认键
     */
    public static final int KEY_REGION_TYPE_ENTER = 1;
    /**
     * 清除键
     */
    public static final int KEY_REGION_TYPE_CLEAR = 2;
    /**
     * 退格键
     */
    public static final int KEY_REGION_TYPE_DELETE = 3;
    /**
     * 取消键
     */
    public static final int KEY_REGION_TYPE_CANCEL = 4;
    /**
     * 数字键
     */
    public static final int KEY_REGION_TYPE_NUMBER = 5;

    /**
     * The private constructor stops anyone from creating instances of this constants holder.
     */
    private KeyRegionType() {
    }
}
