package com.jaltedex.service.aidl.cardreader;

import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IRfCardResponse;

interface IEmvCardListener {
    void onError(int error);
    void onIcDetected(String atr);
    void onMagCardDetected(in IMagCardResponse response);
    void onRfCardDetected(in IRfCardResponse response);
}
