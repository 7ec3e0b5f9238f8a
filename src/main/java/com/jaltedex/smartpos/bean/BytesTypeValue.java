package com.jaltedex.smartpos.bean;

/**
 * Holds the bytes a card call reads back.
 */
public class BytesTypeValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
