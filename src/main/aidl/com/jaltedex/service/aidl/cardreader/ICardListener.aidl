package com.jaltedex.service.aidl.cardreader;

import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IRfCardResponse;

interface ICardListener {
    void onError(int error);
    void onIcDetected(String atr);
    void onMagCardDetected(in IMagCardResponse response);
    void onRfCardDetected(in IRfCardResponse response);
}
