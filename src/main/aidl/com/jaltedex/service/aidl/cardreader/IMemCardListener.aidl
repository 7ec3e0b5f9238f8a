package com.jaltedex.service.aidl.cardreader;

interface IMemCardListener {
    void onError(int error);
    void onSuccess(int cardType, int cardID, String atr);
}
