/*
 * Exercises the KeyManager against the installed device's key store, working out each expected
 * value on the test side with the JCE and Bouncy Castle. Keys go in either plain or wrapped under
 * a key injected earlier, and later calls name them by index and type. A key set identifier limits
 * which keys those calls see. crypt, cmac and tr31 are shared with the pinpad and RKI tests, which
 * reuse the two constant keys.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltedex.smartpos.keymanager.CipherKeyInfo;
import com.jaltedex.smartpos.keymanager.KeyInfoResponse;
import com.jaltedex.smartpos.keymanager.KeyManager;
import com.jaltedex.smartpos.keymanager.PlainKeyInfo;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Key types 1 master, 2 PIN, 4 data, 5 DUKPT; algorithms 0 2-key, 1 3-key TDES, 2 AES-128; modes 0 ECB, 1 CBC. */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    /**
     * The key is 24 bytes, so it is a three-key TDES key; the tests pass the check value 08D7B4
     * along with it.
     */
    static final byte[] TDES_KEY = Hex.decode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
    static final byte[] AES_KEY = Hex.decode("00CF3BA3E3CC6CC2887CA4115725F521");
    /**
     * The data is 18 bytes, a multiple of neither block size, so cipher results depend on padding.
     */
    private static final byte[] DATA = "4012345678909=2512".getBytes(StandardCharsets.US_ASCII);

    private KeyManager keys;

    @Before
    public void bind() {
        keys = JalteDexSdkTest.bindDevice().getKeyManager();
    }

    static PlainKeyInfo plain(int index, int type, int alg, byte[] value) {
        PlainKeyInfo key = new PlainKeyInfo();
        key.keyIndex = index;
        key.keyType = type;
        key.keyAlg = alg;
        key.keyValue = value;
        return key;
    }

    /**
     * alg is the JCE key algorithm and transform is the mode and padding; a null iv picks the init
     * overload without parameters, which ECB needs.
     */
    static byte[] crypt(String alg, int mode, byte[] key, String transform, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(alg + "/" + transform);
        SecretKeySpec spec = new SecretKeySpec(key, alg);
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    /**
     * Returns the full 16-byte AES-CMAC; callers truncate it where the service gives fewer bytes,
     * such as the five-byte check value.
     */
    static byte[] cmac(byte[] key, byte[] data) {
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    /** A TR-31 version D key block of an AES-128 or TDES key, wrapped under an AES-128 KBPK. */
    static byte[] tr31(String usage, byte[] kbpk, byte[] key, char alg) throws Exception {
        // The clear payload is a two-byte key length in bits, then the key, then zeros up to 32
        // bytes. For example, the 24-byte TDES key gives 0x00C0, its 24 bytes, then 6 zeros.
        byte[] clear = ByteBuffer.allocate(32).putShort((short) (key.length * 8)).put(key).array();
        // The header is 16 characters. Its length field 0112 counts them plus 64 hex characters of
        // wrapped payload and 32 of MAC: 16 + 64 + 32 = 112.
        String header = "D0112" + usage + alg + "B00N0000";
        // Two CMACs of the KBPK over fixed inputs derive separate keys: this one encrypts and the
        // next one computes the MAC.
        byte[] kbek = cmac(kbpk, Hex.decode("0100000000020080"));
        // The MAC covers the 16 header bytes and the 32 clear bytes, which fill the 48-byte buffer
        // exactly.
        byte[] mac = cmac(cmac(kbpk, Hex.decode("0100010000020080")),
                ByteBuffer.allocate(48).put(header.getBytes(StandardCharsets.US_ASCII)).put(clear).array());
        // The MAC also serves as the CBC IV, so a block whose MAC is altered also decrypts to
        // different key bytes.
        byte[] wrapped = crypt("AES", Cipher.ENCRYPT_MODE, kbek, "CBC/NoPadding", mac, clear);
        return (header + Hex.toHexString(wrapped) + Hex.toHexString(mac)).getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void injectedKeysEncipherDecipherAndMac() throws Exception {
        // The master key sits at index 1 as three-key TDES, with a check value given for the
        // service to compare.
        PlainKeyInfo master = plain(1, 1, 1, TDES_KEY);
        master.kcvType = 1;
        master.kcv = Hex.decode("08D7B4");
        assertEquals(0, keys.injectPlainKey(master));
        CipherKeyInfo data = new CipherKeyInfo();
        data.keyIndex = 2;
        data.keyType = 4;
        data.keyAlg = 2;
        // The AES-128 data key is wrapped under the master key in TDES ECB; its 16 bytes are two
        // DES blocks, so no padding is needed.
        data.cipherKeyValue = crypt("DESede", Cipher.ENCRYPT_MODE, TDES_KEY, "ECB/NoPadding", null, AES_KEY);
        data.indexProtectionKey = 1;
        data.typeProtectionKey = 1;
        assertEquals(0, keys.injectCipherKey(data));
        assertEquals(0, keys.checkKeyExist(2, 4));

        KeyInfoResponse info = new KeyInfoResponse();
        assertEquals(0, keys.getKeyInfo(2, 4, 2, info));
        assertTrue(info.isExist());
        // The expected check value is the first five bytes of the key's AES-CMAC over one zero
        // block.
        assertArrayEquals(Arrays.copyOf(cmac(AES_KEY, new byte[16]), 5), info.getKcv());

        byte[] iv = Hex.decode("F0E0D0C0B0A090807060504030201000");
        // This is CBC mode with a 16-byte IV. The 18 bytes come back as 32, matching AES/CBC with
        // PKCS#5 padding, and decryption removes the padding again.
        byte[] enciphered = keys.encryptData(2, 4, 1, DATA, DATA.length, iv, 16, 1);
        assertArrayEquals(crypt("AES", Cipher.ENCRYPT_MODE, AES_KEY, "CBC/PKCS5Padding", iv, DATA), enciphered);
        assertArrayEquals(DATA, keys.decryptData(2, 4, 1, enciphered, enciphered.length, iv, 16, 1));
        // The last argument 2 yields the full 16-byte CMAC, with no IV given.
        assertArrayEquals(cmac(AES_KEY, DATA), keys.genMac(2, 4, null, 0, DATA, DATA.length, 2));
    }

    @Test
    public void dukptKeysKeepAndAdvanceTheirKsn() throws Exception {
        // A two-key TDES DUKPT key with a ten-byte IKSN whose counter starts at 0.
        PlainKeyInfo tdes = plain(7, 5, 0, Hex.decode("6AC292FAA1315B4D858AB3A3D7D5933A"));
        tdes.iksn = Hex.decode("FFFF9876543210E00000");
        assertEquals(0, keys.injectPlainKey(tdes));
        // One increase moves the counter from 0 to 1.
        assertEquals(0, keys.dukptIncreaseKsn(7));
        assertEquals("FFFF9876543210E00001", keys.dukptGetKsn(7));
        // A TDES MAC is one eight-byte block.
        assertEquals(8, keys.dukptGenMac(7, 0x2000, null, 0, DATA, DATA.length, 0).length);

        assertEquals(0, keys.injectPlainKey(plain(8, 5, 2, Hex.decode("1273671EA26AC29AFA4D1084127652A1"))));
        // The AES DUKPT key takes its twelve-byte KSN in a separate call; its counter starts at 1.
        assertEquals(0, keys.importKsn(8, Hex.decode("123456789012345600000001"), 12));
        byte[] first = keys.dukptEncryptData_X9_24_2017(8, 0x3002, 2, 0, DATA, DATA.length, null, 0, 1);
        assertEquals(16, keys.dukptGenMac_X9_24_2017(8, 0x2002, 2, null, 0, DATA, DATA.length, 2).length);
        // Encrypt, MAC and decrypt all work at the same counter and leave it unchanged; only the
        // increase below takes it from 1 to 2.
        assertArrayEquals(DATA, keys.dukptDecryptData_X9_24_2017(8, 0x3002, 2, 0, first, first.length, null, 0, 1));
        assertEquals(0, keys.dukptIncreaseKsn(8));
        assertEquals("123456789012345600000002", keys.dukptGetKsn(8));
    }

    @Test
    public void tr31BlockLoadsUnderTheMasterKeyAsItsUsageSays() throws Exception {
        assertEquals(0, keys.injectPlainKey(plain(3, 1, 2, AES_KEY)));
        byte[] block = tr31("D0", AES_KEY, TDES_KEY, 'T');
        // Loads the block to index 4, type 4, under master key 3; the check value passed is the
        // one given for TDES_KEY in the first test.
        assertEquals(0, keys.loadTr31KeyByIndex(4, 4, 3, block, block.length, null, 0, 1, Hex.decode("08D7B4"), 3));
        assertEquals(0, keys.checkKeyExist(4, 4));
    }

    @Test
    public void keySetsHoldTheirKeysUntilDeleted() throws JalteDexException {
        // The identifier scopes the injections, lookups and deletions that follow until it is set
        // again.
        keys.setKeySetIdentifier("acquirer");
        assertEquals(0, keys.injectPlainKey(plain(1, 4, 1, TDES_KEY)));
        assertEquals(0, keys.injectPlainKey(plain(2, 4, 1, TDES_KEY)));
        keys.setKeySetIdentifier("other");
        // Under another set the key is not seen (1), but naming its set explicitly still finds it
        // (0).
        assertEquals(1, keys.checkKeyExist(1, 4));
        assertEquals(0, keys.checkKeyExist("acquirer", 1, 4));
        keys.setKeySetIdentifier("acquirer");
        assertEquals(0, keys.deleteKey(1, 4));
        assertEquals(1, keys.checkKeyExist(1, 4));
        // After all symmetric keys are deleted, index 2 is gone as well.
        assertEquals(0, keys.deleteAllSymKey());
        assertEquals(1, keys.checkKeyExist(2, 4));
    }

    @Test
    public void aKeySetIdentifierTheServiceCannotTakeFails() {
        JalteDexSdkTest.killService();
        // With a dead binder, the identifier cannot reach the service and the call throws -1.
        assertEquals(-1, JalteDexSdkTest.code(() -> keys.setKeySetIdentifier("acquirer")));
    }

    @Test
    public void refusesMissingKeysAndBadLengthsAndNeedsItsService() {
        // Index 9 holds no key yet, so encryptData throws 1 and getKeyInfo returns 1 with isExist
        // left false.
        assertEquals(1, JalteDexSdkTest.code(() -> keys.encryptData(9, 4, 0, DATA, 16, null, 0, 0)));
        KeyInfoResponse info = new KeyInfoResponse();
        assertEquals(1, keys.getKeyInfo(9, 4, 1, info));
        assertFalse(info.isExist());
        assertEquals(0, keys.injectPlainKey(plain(9, 4, 1, TDES_KEY)));
        // A length one byte beyond the 18-byte array is refused with 2.
        assertEquals(2, JalteDexSdkTest.code(() -> keys.encryptData(9, 4, 0, DATA, DATA.length + 1, null, 0, 0)));

        JalteDexSdkTest.loseService();
        // Once the service is disconnected, 7102 comes back either as a return value or as a
        // thrown code, depending on the method.
        assertEquals(7102, keys.checkKeyExist(9, 4));
        assertEquals(7102, JalteDexSdkTest.code(() -> keys.encryptData(9, 4, 0, DATA, 16, null, 0, 0)));
    }
}
