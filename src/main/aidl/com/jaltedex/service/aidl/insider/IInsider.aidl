package com.jaltedex.service.aidl.insider;

import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.insider.IBacklightResponse;
import com.jaltedex.service.aidl.insider.IPasswordInputListener;
import com.jaltedex.service.aidl.insider.ISecurityStatus;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;

interface IInsider {
    int checkKeyExist(String pkgName, int keyIndex);
    ISecurityStatus checkSecurityStatus();
    int deleteKey(String pkgName, int keyType);
    int deleteRkiDeviceCert();
    int enableLog(int enableLog, int logMode);
    int enumKey(int keyType, int keySystem, out byte[] keyIndex, out int[] keyCount);
    int genRsaKeyPairForWise(int keyIndex, int modulus, int pubExp, out byte[] pubMod, out int[] pubModLen);
    int getEccPubKey(int curveId, int keyIndex, out byte[] pubKey, out int[] pubKeyLen);
    IBacklightResponse getKbdBacklightLevel();
    int getLog(int logMode);
    int getRsaPairKey(int keyIndex, out int[] modulus, out byte[] pubExp, out byte[] priExp, out int[] pubModLen, out byte[] crtA, out byte[] crtP, out byte[] crtQ, out byte[] crtDP, out byte[] crtDQ, out byte[] crtQINV);
    int getRunningStatus();
    int connectUSBAndInitMsr();
    int injectCipherKey(String pkgName, in ICipherKeyInfo keyInfo);
    int injectPlainKey(String pkgName, in IPlainKeyInfo keyInfo);
    int isFeatureSupported(String featureStr, out int[] isSupport);
    int loadEccEncryptedSymKey(int keyType, int keyIndex, int alg, int protectKeyIndex, in byte[] peerPubKey, int peerPubKeyLen, in byte[] ksnData, int ksnLen, in byte[] keyData, int keyDataLen, int kcvType, in byte[] kcv, int kcvLen, int paddingMode);
    int loadRsaEncryptedSymKey(int rsaKeyIndex, int rsaKeyType, int desKeyType, int desKeyIndex, in byte[] ksnData, int ksnLen, in byte[] keyData, int keyDataLen, int kcvLen, in byte[] kcv, int kcvType, int desKeyLen);
    int loadTr31KeyByPackName(String pkgName, int keyIndex, String kbpkPkgName, in byte[] keyBlockData, int keyBlockLen, in byte[] ksnData, int ksnLen, int kcvType, in byte[] kcv, int kcvLen);
    int printData(in byte[] dataInfo);
    int readMagCardAfterRfFail(out IMagCardResponse response);
    int readSpFlash(int addr, out byte[] data, int size);
    int readSpFlashForDms(int flashId, out byte[] flashBuff, int size);
    int rsaDecryptByIndexForWise(int keyIndex, int modulus, in byte[] data, int offset, out byte[] outData, inout int[] dataLen, int paddingMode);
    int rsaEncryptByIndexForWise(int keyIndex, int modulus, in byte[] data, int offset, out byte[] outData, inout int[] dataLen, int paddingMode);
    int setKbdBacklightLevel(int level);
    int setKbdBacklightState(int level);
    int setTestFunction(int cmd, int index, in byte[] data);
    void startPassWordInput(in IPinpadRegion region, IPasswordInputListener listener);
    int testAllSpGpio();
    int transmitCmd(in byte[] sendCmd, int sendLen, out byte[] recvBuf, inout int[] recvSize, int timeoutMs);
    int writeSpFlash(int addr, in byte[] data, int size);
    int writeSpFlashForDms(int flashId, in byte[] flashBuff, int size);
}
