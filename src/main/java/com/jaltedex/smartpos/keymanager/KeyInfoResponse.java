/*
 * Holds a key lookup result: whether the key exists, its check value, its length and its algorithm
 * type. All are set through setters or the public fields and read back unchanged.
 */
package com.jaltedex.smartpos.keymanager;

public class KeyInfoResponse {

    /**
     * 密钥校验值
     */
    public byte[] kcv;

    public int algType;

    /**
     * 密钥长度
     */
    public int keyLen;

    /**
     * true：存在 false：不存在
     */
    public boolean isExist;

    public byte[] getKcv() {
        return kcv;
    }

    public int getAlgType() {
        return algType;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setAlgType(int algType) {
        this.algType = algType;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show here too.
     */
    public void setKcv(byte[] kcv) {
        this.kcv = kcv;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

}
