/*
 * Tests the Insider service, whose calls take a host package name and often a target package. It
 * covers per-package key injection, checking, TR-31 loading, deletion and enumeration; RSA and ECC
 * key pairs used to wrap and load symmetric keys; SP log, flash, keyboard backlight, features, raw
 * commands, GPIO, printing and MSR; the tamper test function; PIN entry from the keypad; and the
 * codes for missing package names, a lost service and a killed one. Key helpers come from
 * KeyManagerTest and PinpadTest, and the KeyManager of the same SDK checks the effect of Insider
 * calls.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltedex.service.aidl.insider.IPasswordInputListener;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.smartpos.cardreader.MagCardResponse;
import com.jaltedex.smartpos.insider.Insider;
import com.jaltedex.smartpos.insider.SecurityStatus;
import com.jaltedex.smartpos.keymanager.KeyManager;
import com.jaltedex.smartpos.rki.RSAPaddingMode;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import posdevice.Keypad;

@RunWith(RobolectricTestRunner.class)
public class InsiderTest {
    /**
     * Passed as the calling package to each Insider call.
     */
    private static final String HOST = "com.acquirer.app";

    private JalteDexSdk sdk;
    private Insider insider;
    private KeyManager keys;

    @Before
    public void bind() {
        sdk = JalteDexSdkTest.bindDevice();
        insider = sdk.getInsider();
        keys = sdk.getKeyManager();
    }

    @Test
    public void packagesKeepTheirOwnKeys() throws Exception {
        IPlainKeyInfo master = new IPlainKeyInfo();
        master.setKeyIndex(1);
        master.setKeyType(1);
        master.setKeyAlg(2);
        master.setKeyValue(KeyManagerTest.AES_KEY);
        assertEquals(0, insider.injectPlainKey(HOST, "com.a", master));
        ICipherKeyInfo pin = new ICipherKeyInfo();
        pin.setKeyIndex(2);
        pin.setKeyType(2);
        pin.setKeyAlg(2);
        // The PIN key is the AES key encrypted under itself in ECB; index 1 and type 1 point at
        // the master injected above, which the service must use to unwrap it.
        pin.setCipherKeyValue(KeyManagerTest.crypt("AES", Cipher.ENCRYPT_MODE, KeyManagerTest.AES_KEY, "ECB/NoPadding",
                null, KeyManagerTest.AES_KEY));
        pin.setIndexProtectionKey(1);
        pin.setTypeProtectionKey(1);
        assertEquals(0, insider.injectCipherKey(HOST, "com.a", pin));
        assertEquals(0, insider.checkKeyExist(HOST, "com.a", 2));
        // Keys are per package: com.b does not see com.a's index 2.
        assertEquals(1, insider.checkKeyExist(HOST, "com.b", 2));
        byte[] block = KeyManagerTest.tr31("P0", KeyManagerTest.AES_KEY, KeyManagerTest.TDES_KEY, 'T');
        assertEquals(0, insider.loadTr31KeyByPackageName(HOST, "com.b", 1, "com.a", block, block.length, null, 0, 0,
                null, 0));
        assertEquals(0, insider.deleteKey(HOST, "com.b", 2));
        // Deleting com.b's index 2 succeeds, and com.b still has nothing at index 1.
        assertEquals(1, insider.checkKeyExist(HOST, "com.b", 1));

        assertEquals(0, keys.injectPlainKey(KeyManagerTest.plain(7, 4, 1, KeyManagerTest.TDES_KEY)));
        byte[] indexes = new byte[8];
        int[] count = new int[1];
        // Type 4 lists only index 7, the key injected through KeyManager; count receives how many
        // indexes were written.
        assertEquals(0, insider.enumKey(HOST, 4, 0, indexes, count));
        assertArrayEquals(new byte[] {7}, Arrays.copyOf(indexes, count[0]));
    }

    @Test
    public void rsaAndEccKeyPairsCipherAndLoadSymmetricKeys() throws Exception {
        byte[] modulus = new byte[128];
        int[] len = new int[1];
        // A 1024-bit pair at index 1 with exponent 65537 returns its 128-byte modulus.
        assertEquals(0, insider.genRsaKeyPairForWise(HOST, 1, 1024, 65537, modulus, len));
        byte[] crtA = new byte[128];
        assertEquals(0, insider.getRsaPairKey(HOST, 1, new int[1], new byte[4], new byte[128], len, crtA,
                new byte[64], new byte[64], new byte[64], new byte[64], new byte[64]));
        // The array passed as crtA must equal the modulus returned at generation.
        assertArrayEquals(modulus, crtA);

        byte[] wrapped = new byte[128];
        // size holds the input length going in and the output length coming out: 24 after
        // decryption, so only 24 clear bytes are compared.
        int[] size = {24};
        int pkcs = RSAPaddingMode.RSA_PADDING_MODE_PKCS_V15;
        assertEquals(0, insider.rsaEncryptByIndex(HOST, 1, 1024, KeyManagerTest.TDES_KEY, 0, wrapped, size, pkcs));
        byte[] clear = new byte[128];
        assertEquals(0, insider.rsaDecryptByIndex(HOST, 1, 1024, wrapped, 0, clear, size, pkcs));
        assertArrayEquals(KeyManagerTest.TDES_KEY, Arrays.copyOf(clear, size[0]));
        // Loading the wrapped key must make index 5 of type 2 visible to KeyManager.
        assertEquals(0, insider.loadRsaEncryptedSymKey(HOST, 1, pkcs, 2, 5, null, 0, wrapped, 128, 3,
                Hex.decode("08D7B4"), 1, 24));
        assertEquals(0, keys.checkKeyExist(5, 2));

        byte[] eccKey = new byte[128];
        // The service's ECC public key comes back in X.509 form, len[0] bytes long.
        assertEquals(0, insider.getEccPubKey(HOST, 0, 2, eccKey, len));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair peer = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(peer.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Arrays.copyOf(eccKey,
                len[0]))), true);
        // The KEK is the first 16 bytes of the SHA-256 of the ECDH secret; the service must derive
        // the same KEK from peerKey to unwrap keyData, and success shows as index 6 of type 4.
        byte[] kek = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 16);
        byte[] keyData = KeyManagerTest.crypt("AES", Cipher.ENCRYPT_MODE, kek, "ECB/NoPadding", null,
                KeyManagerTest.AES_KEY);
        byte[] peerKey = peer.getPublic().getEncoded();
        assertEquals(0, insider.loadEccEncryptedSymKey(HOST, 4, 6, 2, 2, peerKey, peerKey.length, null, 0, keyData,
                keyData.length, 0, null, 0, 0));
        assertEquals(0, keys.checkKeyExist(6, 4));
    }

    @Test
    public void secureProcessorKeepsItsLogFlashBacklightAndFeatures() throws JalteDexException {
        assertEquals(0, insider.enableLog(HOST, 1, 2));
        assertEquals(0, insider.getLog(HOST, 2));
        byte[] data = {1, 2, 3, 4};
        byte[] read = new byte[6];
        assertEquals(0, insider.writeSpFlash(HOST, 0x100, data, 4));
        assertEquals(0, insider.readSpFlash(HOST, 0xFE, read, 6));
        // Reading from 0xFE starts two bytes before the write at 0x100: those read FF (-1), then
        // come the four bytes written.
        assertArrayEquals(new byte[] {-1, -1, 1, 2, 3, 4}, read);
        assertEquals(0, insider.writeSpFlashForDms(HOST, 7, data, 4));
        assertEquals(0, insider.readSpFlashForDms(HOST, 7, read, 4));
        assertArrayEquals(data, Arrays.copyOf(read, 4));
        assertEquals(0, insider.setKbdBacklightLevel(HOST, 60));
        assertEquals(60, insider.getKbdBacklightLevel(HOST).getKbdBacklightLevel());
        assertEquals(0, insider.setKbdBacklightState(HOST, 0));
        // After the level is set to 60, state 0 makes the reported level 0.
        assertEquals(0, insider.getKbdBacklightLevel(HOST).getKbdBacklightLevel());
        assertTrue(insider.isFeatureSupported(HOST, "DUKPT").isFeatureSupported);
        // An unsupported feature answers errorCode 0 with false, not an error.
        assertEquals(0, insider.isFeatureSupported(HOST, "FINGERPRINT").errorCode);
        assertFalse(insider.isFeatureSupported(HOST, "FINGERPRINT").isFeatureSupported);
        // size carries the buffer capacity 6 in and the reply length 4 out.
        int[] size = {6};
        assertEquals(0, insider.transmitCmd(HOST, data, 4, read, size, 1000));
        assertEquals(4, size[0]);
        assertEquals(0, insider.testAllSpGpio(HOST));
        assertEquals(0, insider.getRunningStatus(HOST));
        assertEquals(0, insider.printData(HOST, new byte[48 * 10]));
        // Printing 48 * 10 bytes brings the printer mileage to 10.
        assertEquals(10, sdk.getPrinter().getPrinterMileage());
        MagCardResponse card = new MagCardResponse();
        // Without initMSR the read fails with 3; afterwards it returns a track 2 holding a
        // separator.
        assertEquals(3, insider.readMagCardAfterRfFail(HOST, card));
        assertEquals(0, insider.initMSR(HOST));
        assertEquals(0, insider.readMagCardAfterRfFail(HOST, card));
        assertTrue(card.track2Data.contains("="));
    }

    @Test
    public void tamperTestErasesTheKeysAndShowsInTheSecurityStatus() throws JalteDexException {
        assertEquals(SecurityStatus.STAT_OTHER, insider.checkSecurityStatus(HOST).getSecStatus());
        assertEquals(0, keys.injectPlainKey(KeyManagerTest.plain(1, 4, 1, KeyManagerTest.TDES_KEY)));
        // Test function 1 acts as a tamper: the status turns to STAT_DEVICE_TAMPERING, key 1 of
        // type 4 is gone and the device reports tamper 1.
        assertEquals(0, insider.setTestFunction(HOST, 1, 0, null));
        assertEquals(SecurityStatus.STAT_DEVICE_TAMPERING, insider.checkSecurityStatus(HOST).getSecStatus());
        assertEquals(1, keys.checkKeyExist(1, 4));
        assertEquals(1, (int) sdk.getDevice().getTamperStatus().get("tamper"));
    }

    @Test
    public void passwordEnteredOnTheKeypadComesBackToTheListener() throws JalteDexException {
        List<String> events = new ArrayList<>();
        // Keys are queued before input starts; each digit reports key 5, D reports 3 and E reports
        // 1.
        Keypad.press("12D345E");
        insider.startPassWordInput(HOST, PinpadTest.region(), new IPasswordInputListener.Stub() {
            @Override
            public void onKeyEvent(int keyIndex, int minPinLength) {
                events.add("key " + keyIndex);
            }

            @Override
            public void onPasswordResult(int resultCode, String pinBlock) {
                events.add(resultCode + " " + pinBlock.substring(0, 6));
            }

            @Override
            public void onStartPinInput(String pan) {
                events.add("start");
            }
        });
        // The block's first six characters end in 1345, the digits left after D took back the 2.
        assertEquals(List.of("start", "key 5", "key 5", "key 3", "key 5", "key 5", "key 5", "key 1", "0 141345"),
                events);
    }

    @Test
    public void packageNamesAreNeededAndTheServiceTooThen() {
        // A null package name gives 7101 before the service is asked.
        assertEquals(7101, insider.checkKeyExist(HOST, null, 1));
        assertEquals(7101, insider.loadTr31KeyByPackageName(HOST, "com.a", 1, null, new byte[0], 0, null, 0, 0, null,
                0));
        JalteDexSdkTest.loseService();
        // After loseService the calls give 7102, also when the error is thrown and read through
        // code.
        assertEquals(7102, insider.checkKeyExist(HOST, "com.a", 1));
        assertEquals(7102, JalteDexSdkTest.code(() -> insider.startPassWordInput(HOST, PinpadTest.region(), null)));
    }

    @Test
    public void callsTheServiceCannotAnswerFail() {
        // With the service killed each call below reports -1, as its return value or as the error
        // code of its result object.
        JalteDexSdkTest.killService();
        byte[] data = new byte[16];
        assertEquals(-1, insider.loadEccEncryptedSymKey(HOST, 4, 6, 2, 2, data, 16, null, 0, data, 16, 0, null, 0, 0));
        assertEquals(-1, insider.getEccPubKey(HOST, 0, 2, data, new int[1]));
        assertEquals(-1, JalteDexSdkTest.code(() -> insider.startPassWordInput(HOST, PinpadTest.region(), null)));
        assertEquals(-1, insider.deleteRkiDeviceCert(HOST));
        assertEquals(-1, insider.writeSpFlash(HOST, 0x100, data, 4));
        assertEquals(-1, insider.writeSpFlashForDms(HOST, 7, data, 4));
        assertEquals(-1, insider.readSpFlash(HOST, 0x100, data, 4));
        assertEquals(-1, insider.printData(HOST, data));
        assertEquals(-1, insider.readSpFlashForDms(HOST, 7, data, 4));
        assertEquals(-1, insider.testAllSpGpio(HOST));
        assertEquals(-1, insider.setTestFunction(HOST, 1, 0, null));
        assertEquals(-1, insider.checkSecurityStatus(HOST).errCode);
        assertEquals(-1, insider.getKbdBacklightLevel(HOST).getErrorCode());
        assertEquals(-1, insider.isFeatureSupported(HOST, "DUKPT").errorCode);
    }
}
