package com.jaltedex.service.aidl.keymanager;

import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IKeyInfoResponse;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;

interface IKeyManager {
    int checkKeyExistEx(String keySetIdentifier, int keyIndex, int keyType);
    int checkKeyExist(int keyIndex, int keyType);
    int decryptData(int keyIndex, int keyType, int algMode, in byte[] cipherData, int cipherDataLen, in byte[] iv, int ivLen, int paddingMode, out byte[] plainData, out int[] plainDataLen);
    int deleteKeyGroup();
    int deleteKey(int keyIndex, int keyType);
    int dukptDecryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode, in byte[] cipherData, int cipherDataLen, in byte[] iv, int ivLen, int paddingMode, out byte[] plainData, out int[] plainDataLen);
    int dukptEncryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode, in byte[] plainData, int plainDataLen, in byte[] iv, int ivLen, int paddingMode, out byte[] cipherData, out int[] cipherDataLen);
    int dukptGenMac(int keyIndex, int keyUsage, in byte[] iv, int ivLen, in byte[] inputData, int inputDataLen, int macMode, out byte[] mac, out int[] macLen);
    int dukptGenMac_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, in byte[] iv, int ivLen, in byte[] inputData, int inputDataLen, int macMode, out byte[] mac, out int[] macLen);
    int dukptGetKsn(int keyIndex, out byte[] ksn, out byte[] ksnLen);
    int dukptIncreaseKsn(int keyIndex);
    int encryptData(int keyIndex, int keyType, int algMode, in byte[] plainData, int plainDataLen, in byte[] iv, int ivLen, int paddingMode, out byte[] cipherData, out int[] cipherDataLen);
    int genMac(int keyIndex, int keyType, in byte[] iv, int ivLen, in byte[] inputData, int inputDataLen, int macMode, out byte[] mac, out int[] macLen);
    int getKeyInfo(int keyIndex, int keyType, int kcvType, out IKeyInfoResponse keyInfo);
    int importKsn(int keyIndex, in byte[] ksn, int ksnLen);
    int injectCipherKey(in ICipherKeyInfo keyInfo);
    int injectPlainKey(in IPlainKeyInfo keyInfo);
    int loadTr31KeyByIndex(int keyIndex, int keyType, int kbpkIndex, in byte[] keyBlock, int keyBlockLen, in byte[] ksn, int ksnLen, int kcvType, in byte[] kcv, int kcvLen);
    int setKeyGroupIdentifier(String keySetIdentifier);
}
