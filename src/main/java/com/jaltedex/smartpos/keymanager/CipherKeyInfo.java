/*
 * Holder for one cipher key injection; its public fields are read through getters and have no
 * setters, so callers assign the fields directly.
 */
package com.jaltedex.smartpos.keymanager;

/**
 * 密文密钥信息：密钥值由索引和类型给出的保护密钥加密
 */
public class CipherKeyInfo {
    /**
     * Getters return the stored array references, so changing a returned array changes this
     * object.
     */
    public byte[] iksn;
    public int keyType;
    public int kcvType;
    public int keyAlg;
    public int keyIndex;
    public byte[] kcv;
    public byte[] cipherKeyValue;
    /**
     * This pair stands apart from keyIndex and keyType, which describe the key being injected.
     */
    public int indexProtectionKey;
    public int typeProtectionKey;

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

    public byte[] getKcv() {
        return kcv;
    }

    public byte[] getCipherKeyValue() {
        return cipherKeyValue;
    }

    public int getIndexProtectionKey() {
        return indexProtectionKey;
    }

    public int getTypeProtectionKey() {
        return typeProtectionKey;
    }
}
