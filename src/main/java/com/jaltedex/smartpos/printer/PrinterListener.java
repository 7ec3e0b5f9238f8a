/*
 * Carries interim int report codes, a finish signal, and an int error code.
 */
package com.jaltedex.smartpos.printer;

/**
 * 打印进度与结果回调
 */
public interface PrinterListener {
    void onReport(int reportCode);

    void onFinish();

    void onError(int error);
}
