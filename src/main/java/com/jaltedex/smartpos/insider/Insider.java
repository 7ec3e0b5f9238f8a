/*
 * Maintenance operations covering key injection, deletion and enumeration, RSA and ECC key work,
 * SP flash reads and writes, MSR and keyboard backlight control, logging, printing and raw command
 * transmit. Most calls return an int status; checkSecurityStatus, getKbdBacklightLevel and
 * isFeatureSupported return result objects. startPassWordInput alone returns nothing and declares
 * JalteDexException.
 */
package com.jaltedex.smartpos.insider;

import com.jaltedex.service.aidl.insider.IPasswordInputListener;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.bean.BacklightResponse;
import com.jaltedex.smartpos.cardreader.MagCardResponse;
import com.jaltedex.smartpos.pinpad.PinpadRegion;

/**
 * 设备内部维护接口，每个调用都以宿主应用包名（hostPkg）开头
 */
public interface Insider {
    /**
     * Unlike KeyManager.checkKeyExist, this form takes a package name and an index but no key
     * type.
     */
    int checkKeyExist(String hostPkg, String pkgName, int keyIndex);

    SecurityStatus checkSecurityStatus(String hostPkg);

    int deleteKey(String hostPkg, String pkgName, int keyType);

    int deleteRkiDeviceCert(String hostPkg);

    int enableLog(String hostPkg, int enableLog, int logMode);

    /**
     * keyCount is an int[] because a Java int argument cannot carry a value back; keyIndex is a
     * byte array, not a single index.
     */
    int enumKey(String hostPkg, int keyType, int keySystem, byte[] keyIndex, int[] keyCount);

    /**
     * pubModLen is an int[] for the same reason, given beside the pubMod byte buffer.
     */
    int genRsaKeyPairForWise(String hostPkg, int keyIndex, int modulus, int pubExp, byte[] pubMod, int[] pubModLen);

    int getEccPubKey(String hostPkg, int curveId, int keyIndex, byte[] pubKey, int[] pubKeyLen);

    BacklightResponse getKbdBacklightLevel(String hostPkg);

    int getLog(String hostPkg, int logMode);

    /**
     * Twelve parameters: modulus and pubModLen are int arrays, and pubExp, priExp and each of crtA
     * through crtQINV are separate byte arrays.
     */
    int getRsaPairKey(String hostPkg, int keyIndex, int[] modulus, byte[] pubExp, byte[] priExp, int[] pubModLen,
                      byte[] crtA, byte[] crtP, byte[] crtQ, byte[] crtDP, byte[] crtDQ, byte[] crtQINV);

    int getRunningStatus(String hostPkg);

    int initMSR(String hostPkg);

    int injectCipherKey(String hostPkg, String pkgName, ICipherKeyInfo keyInfo);

    int injectPlainKey(String hostPkg, String pkgName, IPlainKeyInfo keyInfo);

    FeatureResponse isFeatureSupported(String hostPkg, String featureStr);

    /**
     * Fifteen parameters, where each byte array is followed by its own int length: peerPubKeyLen,
     * ksnLen, keyDataLen and kcvLen.
     */
    int loadEccEncryptedSymKey(String hostPkg, int keyType, int keyIndex, int alg, int protectKeyIndex, byte[] peerPubKey,
                               int peerPubKeyLen, byte[] ksnData, int ksnLen, byte[] keyData, int keyDataLen, int kcvType,
                               byte[] kcv, int kcvLen, int paddingMode);

    /**
     * The argument order differs from loadEccEncryptedSymKey: here kcvLen comes before kcv and
     * kcvType after it, so the two orders are easy to mix up.
     */
    int loadRsaEncryptedSymKey(String hostPkg, int rsaKeyIndex, int rsaKeyType, int desKeyType, int desKeyIndex,
                               byte[] ksnData, int ksnLen, byte[] keyData, int keyDataLen, int kcvLen, byte[] kcv,
                               int kcvType, int desKeyLen);

    /**
     * Besides hostPkg it takes two further package names, pkgName and kbpkPkgName.
     */
    int loadTr31KeyByPackageName(String hostPkg, String pkgName, int keyIndex, String kbpkPkgName, byte[] keyBlockData,
                                 int keyBlockLen, byte[] ksnData, int ksnLen, int kcvType, byte[] kcv, int kcvLen);

    int printData(String hostPkg, byte[] dataInfo);

    int readMagCardAfterRfFail(String hostPkg, MagCardResponse magCardResponse);

    /**
     * Flash comes in two forms: this one is addressed by addr, the ForDms form by flashId, and the
     * write pair follows the same split.
     */
    int readSpFlash(String hostPkg, int addr, byte[] data, int size);

    int readSpFlashForDms(String hostPkg, int flashId, byte[] flashBuff, int size);

    /**
     * rsaDecryptByIndex and rsaEncryptByIndex share one signature: offset points into data, out is
     * a separate buffer, and dataLen is an int[].
     */
    int rsaDecryptByIndex(String hostPkg, int keyIndex, int modulus, byte[] data, int offset, byte[] out, int[] dataLen,
                          int paddingMode);

    int rsaEncryptByIndex(String hostPkg, int keyIndex, int modulus, byte[] data, int offset, byte[] out, int[] dataLen,
                          int paddingMode);

    int setKbdBacklightLevel(String hostPkg, int level);

    /**
     * Takes an int named level, just like setKbdBacklightLevel.
     */
    int setKbdBacklightState(String hostPkg, int level);

    int setTestFunction(String hostPkg, int cmd, int index, byte[] data);

    /**
     * It returns nothing, so apart from the exception every outcome goes through the listener.
     */
    void startPassWordInput(String hostPkg, PinpadRegion region, IPasswordInputListener listener) throws JalteDexException;

    int testAllSpGpio(String hostPkg);

    /**
     * recvSize is an int[] given beside the caller's recvBuf.
     */
    int transmitCmd(String hostPkg, byte[] sendCmd, int sendLen, byte[] recvBuf, int[] recvSize, int timeoutMs);

    int writeSpFlash(String hostPkg, int addr, byte[] data, int size);

    int writeSpFlashForDms(String hostPkg, int flashId, byte[] flashBuff, int size);
}
