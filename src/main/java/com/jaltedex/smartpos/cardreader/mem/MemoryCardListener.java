/*
 * Success gives card type, card ID and ATR; failure gives an int code.
 */
package com.jaltedex.smartpos.cardreader.mem;

/**
 * 存储卡寻卡回调
 */
public interface MemoryCardListener {
    void onError(int error);

    void onSuccess(int cardType, int cardID, String atr);
}
