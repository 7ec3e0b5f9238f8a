package com.jaltedex.smartpos.cardreader;

public class ApduResponse extends ResponseData {
    public byte sw1;
    public byte sw2;

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    /**
     * Copies the first len bytes, so data must hold at least that many. The last two bytes become
     * sw1 and sw2.
     */
    public void setData(byte[] data, int len) {
        this.outLen = len;
        this.outData = new byte[len];
        System.arraycopy(data, 0, outData, 0, len);
        // With fewer than two bytes, sw1 and sw2 keep their previous values.
        if (outLen >= 2) {
            sw1 = outData[outLen - 2];
            sw2 = outData[outLen - 1];
        }
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }
}
