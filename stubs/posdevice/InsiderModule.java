// Stand-in for the device's insider (maintenance) module (device): keys per package, the security state, the secure
// processor's log, flash, keyboard backlight, RSA and ECC key pairs, raw printing and password entry.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import android.os.RemoteException;

import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.insider.IBacklightResponse;
import com.jaltedex.service.aidl.insider.IInsider;
import com.jaltedex.service.aidl.insider.IPasswordInputListener;
import com.jaltedex.service.aidl.insider.ISecurityStatus;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.service.aidl.pinpad.IPinOption;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

/**
 * Packages' keys are key sets of the key store named by the package; a package's TR-31 block unwraps under the master
 * key of the KBPK package at the same index. RSA key pairs are kept by index, their numbers written big-endian into
 * the caller's buffers; RSA paddings are RSAPaddingMode's. ECC key pairs (curves 0 P-256, 1 P-384, 2 P-521) are made
 * on the first request for their index, public keys travel as X.509 DER, and a key enciphered (AES-ECB) under the
 * SHA-256 of an ECDH secret loads into the key manager's set. Test function 1 sets off the tamper switch, which erases
 * the keys. transmitCmd is the secure processor's loopback.
 */
class InsiderModule extends IInsider.Stub {
    private static final String[] CURVES = {"secp256r1", "secp384r1", "secp521r1"};
    private static final Set<String> FEATURES = Set.of("PINPAD", "KEY_MANAGER", "DUKPT", "TR31", "TR34", "RKI", "MSR",
            "IC", "NFC", "PRINTER", "GUEST_SCREEN");
    /** isFeatureSupported's code for a feature the device lacks. */
    private static final int NOT_SUPPORTED = 20;
    private static final int DOTS_PER_ROW = 384;

    private final Keys keys;
    private final RkiModule rki;
    private final Card card;
    private final PrinterModule printer;
    private final DeviceModule device;
    private final Map<Integer, KeyPair> rsa = new HashMap<>();
    private final Map<Integer, KeyPair> ecc = new HashMap<>();
    private final Set<Integer> logModes = new HashSet<>();
    private final byte[] flash = new byte[0x10000];
    private final Map<Integer, byte[]> dmsFlash = new HashMap<>();
    private int backlightLevel;
    private boolean backlightOn = true;
    private boolean msr;

    InsiderModule(Keys keys, RkiModule rki, Card card, PrinterModule printer, DeviceModule device) {
        this.keys = keys;
        this.rki = rki;
        this.card = card;
        this.printer = printer;
        this.device = device;
        Arrays.fill(flash, (byte) 0xFF);
    }

    @Override
    public int checkKeyExist(String pkgName, int keyIndex) {
        return keys.set(pkgName).keySet().stream().anyMatch(k -> k.get(0) == keyIndex) ? 0 : FAILED;
    }

    /** STAT_DEVICE_TAMPERING (1) once the tamper switch is set off, STAT_OTHER (0) before. */
    @Override
    public ISecurityStatus checkSecurityStatus() {
        ISecurityStatus status = new ISecurityStatus();
        status.secStatus = device.tamper;
        status.secInfo = device.tamper == 0 ? "" : "tampered, keys erased";
        return status;
    }

    @Override
    public int deleteKey(String pkgName, int keyType) {
        return keys.set(pkgName).keySet().removeIf(k -> k.get(1) == keyType) ? 0 : FAILED;
    }

    @Override
    public int deleteRkiDeviceCert() {
        if (rki.deviceCertificate == null) {
            return FAILED;
        }
        rki.deviceCertificate = null;
        return 0;
    }

    @Override
    public int enableLog(int enableLog, int logMode) {
        if (enableLog != 0) {
            logModes.add(logMode);
        } else {
            logModes.remove(logMode);
        }
        return 0;
    }

    /** Writes the indexes of the key manager's keys of that type. */
    @Override
    public int enumKey(int keyType, int keySystem, byte[] keyIndex, int[] keyCount) {
        List<Integer> found = new ArrayList<>();
        keys.set(keys.group).keySet().stream().filter(k -> k.get(1) == keyType).forEach(k -> found.add(k.get(0)));
        if (found.size() > keyIndex.length) {
            return BAD_PARAM;
        }
        Collections.sort(found);
        for (int i = 0; i < found.size(); i++) {
            keyIndex[i] = (byte) (int) found.get(i);
        }
        keyCount[0] = found.size();
        return 0;
    }

    @Override
    public int genRsaKeyPairForWise(int keyIndex, int modulus, int pubExp, byte[] pubMod, int[] pubModLen) {
        return Keys.code(() -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(modulus, BigInteger.valueOf(pubExp)));
            KeyPair pair = generator.generateKeyPair();
            write(((RSAPrivateCrtKey) pair.getPrivate()).getModulus(), pubMod);
            pubModLen[0] = (modulus + 7) / 8;
            rsa.put(keyIndex, pair);
            return 0;
        });
    }

    @Override
    public int getEccPubKey(int curveId, int keyIndex, byte[] pubKey, int[] pubKeyLen) {
        return Keys.code(() -> {
            if (!ecc.containsKey(keyIndex)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec(CURVES[curveId]));
                ecc.put(keyIndex, generator.generateKeyPair());
            }
            return Keys.out(ecc.get(keyIndex).getPublic().getEncoded(), pubKey, pubKeyLen);
        });
    }

    @Override
    public IBacklightResponse getKbdBacklightLevel() {
        IBacklightResponse response = new IBacklightResponse();
        response.kbdBacklightLevel = backlightOn ? backlightLevel : 0;
        return response;
    }

    /** There is a log to get only in a mode it is enabled for. */
    @Override
    public int getLog(int logMode) {
        return logModes.contains(logMode) ? 0 : BAD_STATE;
    }

    /** modulus gets the size in bits, pubModLen in bytes; crtA gets the modulus. */
    @Override
    public int getRsaPairKey(int keyIndex, int[] modulus, byte[] pubExp, byte[] priExp, int[] pubModLen, byte[] crtA,
                             byte[] crtP, byte[] crtQ, byte[] crtDP, byte[] crtDQ, byte[] crtQINV) {
        return Keys.code(() -> {
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa(keyIndex).getPrivate();
            modulus[0] = key.getModulus().bitLength();
            pubModLen[0] = (modulus[0] + 7) / 8;
            write(key.getPublicExponent(), pubExp);
            write(key.getPrivateExponent(), priExp);
            write(key.getModulus(), crtA);
            write(key.getPrimeP(), crtP);
            write(key.getPrimeQ(), crtQ);
            write(key.getPrimeExponentP(), crtDP);
            write(key.getPrimeExponentQ(), crtDQ);
            write(key.getCrtCoefficient(), crtQINV);
            return 0;
        });
    }

    @Override
    public int getRunningStatus() {
        return 0;
    }

    @Override
    public int connectUSBAndInitMsr() {
        msr = true;
        return 0;
    }

    @Override
    public int injectCipherKey(String pkgName, ICipherKeyInfo keyInfo) {
        return Keys.code(() -> keys.inject(pkgName, keyInfo));
    }

    @Override
    public int injectPlainKey(String pkgName, IPlainKeyInfo keyInfo) {
        return Keys.code(() -> keys.inject(pkgName, keyInfo));
    }

    @Override
    public int isFeatureSupported(String featureStr, int[] isSupport) {
        if (featureStr == null) {
            return BAD_PARAM;
        }
        isSupport[0] = FEATURES.contains(featureStr) ? 1 : 0;
        return isSupport[0] == 1 ? 0 : NOT_SUPPORTED;
    }

    @Override
    public int loadEccEncryptedSymKey(int keyType, int keyIndex, int alg, int protectKeyIndex, byte[] peerPubKey,
                                      int peerPubKeyLen, byte[] ksnData, int ksnLen, byte[] keyData, int keyDataLen,
                                      int kcvType, byte[] kcv, int kcvLen, int paddingMode) {
        return Keys.code(() -> {
            KeyPair own = ecc.get(protectKeyIndex);
            if (own == null) {
                throw new KeyException("no ECC key " + protectKeyIndex);
            }
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(own.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Keys.take(peerPubKey, peerPubKeyLen))), true);
            byte[] kek = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 16);
            byte[] key = Keys.crypt(new Keys.Key(2, kek, null), false, 0, paddingMode, null,
                    Keys.take(keyData, keyDataLen));
            return keys.put(keys.group, keyIndex, keyType, alg, key, Keys.take(ksnData, ksnLen), kcvType,
                    Keys.take(kcv, kcvLen));
        });
    }

    /** The key, of desKeyLen bytes (TDES), comes enciphered under the RSA key; kcv holds kcvLen bytes of KCV. */
    @Override
    public int loadRsaEncryptedSymKey(int rsaKeyIndex, int rsaKeyType, int desKeyType, int desKeyIndex, byte[] ksnData,
                                      int ksnLen, byte[] keyData, int keyDataLen, int kcvLen, byte[] kcv,
                                      int kcvType, int desKeyLen) {
        return Keys.code(() -> {
            byte[] key = RkiModule.rsa(rsaKeyType, Cipher.DECRYPT_MODE, rsa(rsaKeyIndex).getPrivate())
                    .doFinal(Keys.take(keyData, keyDataLen));
            if (key.length != desKeyLen) {
                throw new IllegalArgumentException("key length");
            }
            return keys.put(keys.group, desKeyIndex, desKeyType, desKeyLen == 24 ? 1 : 0, key,
                    Keys.take(ksnData, ksnLen), kcvType, Keys.take(kcv, kcvLen));
        });
    }

    @Override
    public int loadTr31KeyByPackName(String pkgName, int keyIndex, String kbpkPkgName, byte[] keyBlockData,
                                     int keyBlockLen, byte[] ksnData, int ksnLen, int kcvType, byte[] kcv,
                                     int kcvLen) {
        return Keys.code(() -> keys.loadTr31(pkgName, keyIndex, -1, keys.need(kbpkPkgName, keyIndex, Keys.MASTER),
                keyBlockData, keyBlockLen, ksnData, ksnLen, kcvType, kcv, kcvLen));
    }

    /** Rows of dots, a bit a dot, printed at once. */
    @Override
    public int printData(byte[] dataInfo) {
        if (dataInfo == null || dataInfo.length == 0 || dataInfo.length % (DOTS_PER_ROW / 8) != 0) {
            return BAD_PARAM;
        }
        return printer.printRows(dataInfo.length / (DOTS_PER_ROW / 8));
    }

    /** The stripe of the card, once the reader is set up. */
    @Override
    public int readMagCardAfterRfFail(IMagCardResponse response) {
        if (!msr) {
            return BAD_STATE;
        }
        card.swipe(response);
        return 0;
    }

    @Override
    public int readSpFlash(int addr, byte[] data, int size) {
        if (addr < 0 || size < 0 || addr + size > flash.length || size > data.length) {
            return BAD_PARAM;
        }
        System.arraycopy(flash, addr, data, 0, size);
        return 0;
    }

    @Override
    public int readSpFlashForDms(int flashId, byte[] flashBuff, int size) {
        byte[] area = dmsFlash.get(flashId);
        if (area == null) {
            return FAILED;
        }
        if (size < 0 || size > area.length || size > flashBuff.length) {
            return BAD_PARAM;
        }
        System.arraycopy(area, 0, flashBuff, 0, size);
        return 0;
    }

    @Override
    public int rsaDecryptByIndexForWise(int keyIndex, int modulus, byte[] data, int offset, byte[] outData,
                                        int[] dataLen, int paddingMode) {
        return rsaCrypt(keyIndex, modulus, data, offset, outData, dataLen, paddingMode, false);
    }

    @Override
    public int rsaEncryptByIndexForWise(int keyIndex, int modulus, byte[] data, int offset, byte[] outData,
                                        int[] dataLen, int paddingMode) {
        return rsaCrypt(keyIndex, modulus, data, offset, outData, dataLen, paddingMode, true);
    }

    /** dataLen bytes of data from offset, with the key pair of that index and size in bits, into out and dataLen. */
    private int rsaCrypt(int keyIndex, int bits, byte[] data, int offset, byte[] out, int[] dataLen, int padding,
                         boolean encrypt) {
        return Keys.code(() -> {
            KeyPair pair = rsa(keyIndex);
            if (((RSAPrivateCrtKey) pair.getPrivate()).getModulus().bitLength() != bits || offset < 0) {
                throw new IllegalArgumentException("key size");
            }
            byte[] input = Arrays.copyOfRange(Keys.take(data, offset + dataLen[0]), offset, offset + dataLen[0]);
            Cipher cipher = encrypt ? RkiModule.rsa(padding, Cipher.ENCRYPT_MODE, pair.getPublic())
                    : RkiModule.rsa(padding, Cipher.DECRYPT_MODE, pair.getPrivate());
            return Keys.out(cipher.doFinal(input), out, dataLen);
        });
    }

    /** Levels 0 to 100. */
    @Override
    public int setKbdBacklightLevel(int level) {
        if (level < 0 || level > 100) {
            return BAD_PARAM;
        }
        backlightLevel = level;
        return 0;
    }

    /** 0 off, 1 on. */
    @Override
    public int setKbdBacklightState(int level) {
        if (level != 0 && level != 1) {
            return BAD_PARAM;
        }
        backlightOn = level == 1;
        return 0;
    }

    @Override
    public int setTestFunction(int cmd, int index, byte[] data) {
        if (cmd != 1) {
            return BAD_PARAM;
        }
        device.tamper = 1;
        keys.sets.clear();
        return 0;
    }

    /**
     * A password of 4 to 12 digits from the keypad; each key reports its KeyRegionType and the least length, the
     * result its code and the password in an ISO 9564 format 1 block (hex, in clear).
     */
    @Override
    public void startPassWordInput(IPinpadRegion region, IPasswordInputListener listener) throws RemoteException {
        IPinOption option = new IPinOption();
        option.minPinLength = 4;
        option.maxPinLength = 12;
        listener.onStartPinInput("");
        StringBuilder password = new StringBuilder();
        int result = Keypad.enter(option, type -> listener.onKeyEvent(type, option.minPinLength), password);
        listener.onPasswordResult(result, result == 0 ? PinpadModule.field(1, password.toString(), ' ') : "");
    }

    @Override
    public int testAllSpGpio() {
        return 0;
    }

    @Override
    public int transmitCmd(byte[] sendCmd, int sendLen, byte[] recvBuf, int[] recvSize, int timeoutMs) {
        return Keys.code(() -> Keys.out(Keys.take(sendCmd, sendLen), recvBuf, recvSize));
    }

    @Override
    public int writeSpFlash(int addr, byte[] data, int size) {
        if (addr < 0 || size < 0 || addr + size > flash.length || size > data.length) {
            return BAD_PARAM;
        }
        System.arraycopy(data, 0, flash, addr, size);
        return 0;
    }

    @Override
    public int writeSpFlashForDms(int flashId, byte[] flashBuff, int size) {
        return Keys.code(() -> {
            dmsFlash.put(flashId, Keys.take(flashBuff, size));
            return 0;
        });
    }

    private KeyPair rsa(int index) throws KeyException {
        KeyPair pair = rsa.get(index);
        if (pair == null) {
            throw new KeyException("no RSA key " + index);
        }
        return pair;
    }

    /** A number big-endian, right-aligned in the buffer. */
    private static void write(BigInteger value, byte[] buffer) {
        byte[] bytes = value.toByteArray();
        int skip = bytes[0] == 0 && bytes.length > 1 ? 1 : 0;
        if (bytes.length - skip > buffer.length) {
            throw new IllegalArgumentException("buffer");
        }
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(bytes, skip, buffer, buffer.length - bytes.length + skip, bytes.length - skip);
    }
}
