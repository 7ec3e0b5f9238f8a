// Stand-in for the device's key manager (device): injects, checks and deletes the keys of its key set in the key
// store, and enciphers, deciphers and MACs with them, DUKPT keys included.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IKeyInfoResponse;
import com.jaltedex.service.aidl.keymanager.IKeyManager;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;

import java.util.List;

/** DUKPT keys are the key set's keys of type 5 (Keys.DUKPT), found by index; TR-31 blocks unwrap under master keys. */
class KeyManagerModule extends IKeyManager.Stub {
    private final Keys keys;

    KeyManagerModule(Keys keys) {
        this.keys = keys;
    }

    @Override
    public int checkKeyExistEx(String keySetIdentifier, int keyIndex, int keyType) {
        return keys.set(keySetIdentifier).containsKey(List.of(keyIndex, keyType)) ? 0 : FAILED;
    }

    @Override
    public int checkKeyExist(int keyIndex, int keyType) {
        return checkKeyExistEx(keys.group, keyIndex, keyType);
    }

    @Override
    public int decryptData(int keyIndex, int keyType, int algMode, byte[] cipherData, int cipherDataLen, byte[] iv,
                           int ivLen, int paddingMode, byte[] plainData, int[] plainDataLen) {
        return Keys.code(() -> Keys.out(Keys.crypt(keys.need(keys.group, keyIndex, keyType), false, algMode,
                paddingMode, Keys.take(iv, ivLen), Keys.take(cipherData, cipherDataLen)), plainData, plainDataLen));
    }

    @Override
    public int deleteKeyGroup() {
        return keys.sets.remove(keys.group) == null ? FAILED : 0;
    }

    @Override
    public int deleteKey(int keyIndex, int keyType) {
        return keys.set(keys.group).remove(List.of(keyIndex, keyType)) == null ? FAILED : 0;
    }

    @Override
    public int dukptDecryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode,
                                           byte[] cipherData, int cipherDataLen, byte[] iv, int ivLen,
                                           int paddingMode, byte[] plainData, int[] plainDataLen) {
        return Keys.code(() -> Keys.out(Keys.crypt(Keys.aesWorkingKey(keys.dukpt(keyIndex), keyUsage, workingKeyAlg),
                false, algMode, paddingMode, Keys.take(iv, ivLen), Keys.take(cipherData, cipherDataLen)), plainData,
                plainDataLen));
    }

    @Override
    public int dukptEncryptData_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, int algMode,
                                           byte[] plainData, int plainDataLen, byte[] iv, int ivLen,
                                           int paddingMode, byte[] cipherData, int[] cipherDataLen) {
        return Keys.code(() -> Keys.out(Keys.crypt(Keys.aesWorkingKey(keys.dukpt(keyIndex), keyUsage, workingKeyAlg),
                true, algMode, paddingMode, Keys.take(iv, ivLen), Keys.take(plainData, plainDataLen)), cipherData,
                cipherDataLen));
    }

    @Override
    public int dukptGenMac(int keyIndex, int keyUsage, byte[] iv, int ivLen, byte[] inputData, int inputDataLen,
                           int macMode, byte[] mac, int[] macLen) {
        return Keys.code(() -> Keys.out(Keys.mac(Keys.tdesMacKey(keys.dukpt(keyIndex), keyUsage), macMode,
                Keys.take(iv, ivLen), Keys.take(inputData, inputDataLen)), mac, macLen));
    }

    @Override
    public int dukptGenMac_X9_24_2017(int keyIndex, int keyUsage, int workingKeyAlg, byte[] iv, int ivLen,
                                      byte[] inputData, int inputDataLen, int macMode, byte[] mac, int[] macLen) {
        return Keys.code(() -> Keys.out(Keys.mac(Keys.aesWorkingKey(keys.dukpt(keyIndex), keyUsage, workingKeyAlg),
                macMode, Keys.take(iv, ivLen), Keys.take(inputData, inputDataLen)), mac, macLen));
    }

    @Override
    public int dukptGetKsn(int keyIndex, byte[] ksn, byte[] ksnLen) {
        return Keys.code(() -> {
            byte[] current = keys.dukpt(keyIndex).ksn;
            int[] len = new int[1];
            Keys.out(current, ksn, len);
            ksnLen[0] = (byte) len[0];
            return 0;
        });
    }

    @Override
    public int dukptIncreaseKsn(int keyIndex) {
        return Keys.code(() -> {
            Keys.advance(keys.dukpt(keyIndex));
            return 0;
        });
    }

    @Override
    public int encryptData(int keyIndex, int keyType, int algMode, byte[] plainData, int plainDataLen, byte[] iv,
                           int ivLen, int paddingMode, byte[] cipherData, int[] cipherDataLen) {
        return Keys.code(() -> Keys.out(Keys.crypt(keys.need(keys.group, keyIndex, keyType), true, algMode,
                paddingMode, Keys.take(iv, ivLen), Keys.take(plainData, plainDataLen)), cipherData, cipherDataLen));
    }

    @Override
    public int genMac(int keyIndex, int keyType, byte[] iv, int ivLen, byte[] inputData, int inputDataLen, int macMode,
                      byte[] mac, int[] macLen) {
        return Keys.code(() -> Keys.out(Keys.mac(keys.need(keys.group, keyIndex, keyType), macMode,
                Keys.take(iv, ivLen), Keys.take(inputData, inputDataLen)), mac, macLen));
    }

    @Override
    public int getKeyInfo(int keyIndex, int keyType, int kcvType, IKeyInfoResponse keyInfo) {
        return Keys.code(() -> {
            Keys.Key key = keys.need(keys.group, keyIndex, keyType);
            keyInfo.kcv = Keys.kcv(key, kcvType);
            keyInfo.algType = key.alg;
            keyInfo.keyLen = key.value.length;
            return 0;
        });
    }

    /** A KSN of the length the DUKPT key's algorithm takes. */
    @Override
    public int importKsn(int keyIndex, byte[] ksn, int ksnLen) {
        return Keys.code(() -> {
            Keys.Key key = keys.need(keys.group, keyIndex, Keys.DUKPT);
            keys.set(keys.group).put(List.of(keyIndex, Keys.DUKPT), new Keys.Key(key.alg, key.value,
                    Keys.take(ksn, ksnLen)));
            return 0;
        });
    }

    @Override
    public int injectCipherKey(ICipherKeyInfo keyInfo) {
        return Keys.code(() -> keys.inject(keys.group, keyInfo));
    }

    @Override
    public int injectPlainKey(IPlainKeyInfo keyInfo) {
        return Keys.code(() -> keys.inject(keys.group, keyInfo));
    }

    @Override
    public int loadTr31KeyByIndex(int keyIndex, int keyType, int kbpkIndex, byte[] keyBlock, int keyBlockLen,
                                  byte[] ksn, int ksnLen, int kcvType, byte[] kcv, int kcvLen) {
        return Keys.code(() -> keys.loadTr31(keys.group, keyIndex, keyType, keys.need(keys.group, kbpkIndex, Keys.MASTER),
                keyBlock, keyBlockLen, ksn, ksnLen, kcvType, kcv, kcvLen));
    }

    @Override
    public int setKeyGroupIdentifier(String keySetIdentifier) {
        if (keySetIdentifier == null) {
            return BAD_PARAM;
        }
        keys.group = keySetIdentifier;
        return 0;
    }
}
