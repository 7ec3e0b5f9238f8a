package com.jaltedex.smartpos.cardreader;

/**
 * The bytes a card answered and their count.
 */
public class ResponseData {
    public byte[] outData;
    public int outLen;

    public void setOutData(byte[] outData) {
        this.outData = outData;
    }

    public void setOutLen(int outLen) {
        this.outLen = outLen;
    }
}
