/*
 * Reports the start, each key with its elapsed time, and the final code and PIN length.
 */
package com.jaltedex.smartpos.pinpad;

/**
 * PIN 输入回调
 */
public interface PinInputListener {
    void onStartPinInput(String resultData);

    void onKeyEvent(int elapsedTime, int keyCode);

    void onPinResult(int retCode, int pinLength);
}
