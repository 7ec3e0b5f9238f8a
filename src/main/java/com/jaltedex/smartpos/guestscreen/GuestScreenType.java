package com.jaltedex.smartpos.guestscreen;

/**
 * 顾客屏类型
 */
public interface GuestScreenType {

    /**
     * 顾客屏为单色屏
     */
    int GUEST_SCREEN_MONO = 0x01;

    /**
     * 顾客屏为彩屏
     */
    int GUEST_SCREEN_COLOR = 0x02;

    /**
     * 无顾客屏
     */
    int GUEST_SCREEN_NONE = 0x00;
}
