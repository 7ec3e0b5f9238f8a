package com.jaltedex.smartpos.guestscreen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 顾客屏接口
 */
public interface GuestScreen {
    /**
     * 打开顾客屏
     * @return 返回状态码
     */
    int open();

    /**
     * 关闭顾客屏
     * @return 返回状态码
     */
    int close();

    /**
     * 显示一段文本
     * @param text 需显示的文本
     * @return 返回状态码
     */
    int displayText(String text);

    /**
     * 显示一个View
     * @param view 需显示的view
     * @return 返回状态码
     */
    int displayView(View view);

    /**
     * 显示一个图片(bitmap)
     *
     * @param bitmap 需要显示的bitmap
     * @return 返回状态码
     */
    int displayBitmap(Bitmap bitmap);

    /**
     * 显示默认的歡迎界面
     * @return 返回状态码
     */
    int displayWelcomeUI();

    /**
     * 设置欢迎图片
     * @param bitmap 图片
     * @return 返回状态码
     */
    int setWelcomeUI(Bitmap bitmap);

    /**
     *
     * @return 当前客显类型 {@link GuestScreenType}
     */
    int getGuestScreenType();

    /**
     * 设置默认显示内容
     * @param defaultContent 内容
     * @return 返回状态码
     */
    int setDefaultText(String defaultContent);
}
