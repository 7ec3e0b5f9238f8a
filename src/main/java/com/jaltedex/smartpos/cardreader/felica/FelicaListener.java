/*
 * Success carries a card number byte and the raw data; failure carries an int.
 */
package com.jaltedex.smartpos.cardreader.felica;

/**
 * FeliCa 寻卡回调
 */
public interface FelicaListener {
    void onError(int error);

    void onSuccess(byte cardNum, byte[] data);
}
