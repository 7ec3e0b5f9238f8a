package com.jaltedex.service.aidl.cardreader;

interface IFelicaListener {
    void onError(int error);
    void onSuccess(byte cardNum, in byte[] data);
}
