/*
 * Gives separate results for IC (ATR string), magnetic and RF cards, or an int error.
 */
package com.jaltedex.smartpos.cardreader;

/**
 * 查找卡片的回调
 */
public interface CardListener {
    void onError(int error);

    void onIcDetected(String atr);

    void onMagCardDetected(MagCardResponse response);

    void onRfCardDetected(RfCardResponse response);
}
