/*
 * Built-in key operations addressed by key index and type. Most calls return an int code. Calls
 * that yield data (encrypt, decrypt, MAC, KSN) return it as byte[] or String and throw
 * JalteDexException, as setKeySetIdentifier also does.
 */
package com.jaltedex.smartpos.keymanager;

import com.jaltedex.smartpos.JalteDexException;

/**
 * 内置密钥管理：灌入、查询和删除密钥，用密钥加解密和计算MAC，DUKPT
 */
public interface KeyManager {
    /**
     * Of the two overloads, only this one qualifies index and type with a keySetIdentifier string.
     */
    int checkKeyExist(String keySetIdentifier, int keyIndex, int keyType);

    int checkKeyExist(int keyIndex, int keyType);

    byte[] decryptData(int keyIndex, int keyType, int algMode, byte[] cipherData, int cipherDataLen, byte[] iv, int ivLen,
                       int paddingMode) throws JalteDexException;

    int deleteAllSymKey();

    int deleteKey(int keyIndex, int keyType);

    /**
     * The DUKPT calls take keyUsage rather than keyType, and the _X9_24_2017 forms also take
     * workingKeyAlg.
     */
    byte[] dukptDecryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] cipherData,
                                       int cipherDataLen, byte[] iv, int ivLen, int paddingMode) throws JalteDexException;

    byte[] dukptEncryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] plainData,
                                       int plainDataLen, byte[] iv, int ivLen, int paddingMode) throws JalteDexException;

    /**
     * dukptGenMac has no workingKeyAlg; its _X9_24_2017 form adds that argument before iv.
     */
    byte[] dukptGenMac(int keyIndex, int keyUsage, byte[] iv, int ivLen, byte[] inputData, int inputDataLen, int macMode)
            throws JalteDexException;

    byte[] dukptGenMac_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, byte[] iv, int ivLen, byte[] inputData,
                                  int inputDataLen, int macMode) throws JalteDexException;

    String dukptGetKsn(int keyIndex) throws JalteDexException;

    /**
     * dukptIncreaseKsn and importKsn return only an int code; dukptGetKsn returns the KSN as a
     * String.
     */
    int dukptIncreaseKsn(int keyIndex);

    byte[] encryptData(int keyIndex, int keyType, int algMode, byte[] plainData, int plainDataLen, byte[] iv, int ivLen,
                       int paddingMode) throws JalteDexException;

    byte[] genMac(int keyIndex, int keyType, byte[] iv, int ivLen, byte[] inputData, int inputDataLen, int macMode)
            throws JalteDexException;

    /**
     * The caller's keyInfo object is the only channel back apart from the int.
     */
    int getKeyInfo(int keyIndex, int keyType, int kcvType, KeyInfoResponse keyInfo);

    int importKsn(int keyIndex, byte[] ksn, int ksnLen);

    int injectCipherKey(CipherKeyInfo keyInfo);

    int injectPlainKey(PlainKeyInfo keyInfo);

    /**
     * Unlike Insider.loadTr31KeyByPackageName, this picks the KBPK by kbpkIndex instead of by
     * package name, and adds keyType and keyLength.
     */
    int loadTr31KeyByIndex(int keyIndex, int keyType, int kbpkIndex, byte[] keyBlock, int keyLength, byte[] ksn, int ksnLen,
                           int kcvType, byte[] kcv, int kcvLen);

    void setKeySetIdentifier(String keySetIdentifier) throws JalteDexException;
}
