/*
 * Holder for a key given in the clear. It has CipherKeyInfo's fields without the protection key
 * pair, and keyValue takes the place of cipherKeyValue. Fields are public and have getters only.
 */
package com.jaltedex.smartpos.keymanager;

/**
 * 明文密钥信息
 */
public class PlainKeyInfo {
    public byte[] iksn;
    public int keyType;
    public int kcvType;
    public int keyAlg;
    public int keyIndex;
    public byte[] keyValue;
    public byte[] kcv;

    public byte[] getIksn() {
        return iksn;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getKcvType() {
        return kcvType;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getKeyValue() {
        return keyValue;
    }

    public byte[] getKcv() {
        return kcv;
    }
}
