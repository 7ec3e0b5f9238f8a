package com.jaltedex.smartpos.pinpad;

/**
 * 操作异常
 */
public final class OperateErrorType {
    /**
     * 同时有多个手指按下
     */
    public static final int MULTI_TOUCH = 0x01;
}
