package com.jaltedex.service.aidl.insider;

interface IPasswordInputListener {
    void onKeyEvent(int keyIndex, int minPinLength);
    void onPasswordResult(int resultCode, String pinBlock);
    void onStartPinInput(String pan);
}
