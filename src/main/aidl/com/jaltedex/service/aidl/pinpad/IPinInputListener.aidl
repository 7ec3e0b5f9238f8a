package com.jaltedex.service.aidl.pinpad;

interface IPinInputListener {
    void onKeyEvent(int elapsedTime, int keyCode);
    void onPinResult(int retCode, int pinLength);
    void onStartPinInput(String resultData);
}
