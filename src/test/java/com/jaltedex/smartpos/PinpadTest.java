/*
 * Drives PIN entry on the installed device and checks the PIN blocks it produces. Key presses are
 * queued on the Keypad before input starts, and the listener records the start data, each key code
 * and the final result in order. A PIN key must be injected first; getPinBlock then formats the
 * entered PIN and encrypts it under a key named by index and type.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;

import com.jaltedex.smartpos.pinpad.KeyRegion;
import com.jaltedex.smartpos.pinpad.PinInputListener;
import com.jaltedex.smartpos.pinpad.PinOption;
import com.jaltedex.smartpos.pinpad.Pinpad;
import com.jaltedex.smartpos.pinpad.PinpadRegion;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import posdevice.Keypad;

/** Keys pressed on the device's Keypad: digits, E enter, C clear, D delete, X cancel. */
@RunWith(RobolectricTestRunner.class)
public class PinpadTest {
    private static final String PAN = "4012345678909";

    private JalteDexSdk sdk;
    private Pinpad pinpad;
    private final PinOption option = new PinOption();
    private final List<String> events = new ArrayList<>();
    private final PinInputListener listener = new PinInputListener() {
        @Override
        public void onStartPinInput(String resultData) {
            events.add(resultData);
        }

        @Override
        public void onKeyEvent(int elapsedTime, int keyCode) {
            events.add("key " + keyCode);
        }

        @Override
        public void onPinResult(int retCode, int pinLength) {
            events.add("result " + retCode + " " + pinLength);
        }
    };

    @Before
    public void bind() {
        sdk = JalteDexSdkTest.bindDevice();
        pinpad = sdk.getPinpad();
    }

    /** Ten number keys, then cancel, clear and enter. */
    static PinpadRegion region() {
        PinpadRegion region = new PinpadRegion();
        List<KeyRegion> keys = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // The keys form a grid of 120 by 100 cells, four per row, with key i at column i % 4
            // and row i / 4. For example, key 5 spans x 120–240 and y 100–200. The ten number keys
            // get code 5; keys 10, 11 and 12 get 4, 3 and 2.
            keys.add(new KeyRegion(i % 4 * 120, i / 4 * 100, i % 4 * 120 + 120, i / 4 * 100 + 100, 
                    i < 10 ? 5 : 14 - i));
        }
        // Four rows of four cells make up the 480 by 400 keyboard; the last row holds only key 12.
        region.setKeyboardRegion(new KeyRegion(0, 0, 480, 400, 0));
        // Number keys and function keys are both subList views of the one list.
        region.setNumKeyList(keys.subList(0, 10));
        region.setFuncKeyList(keys.subList(10, 13));
        return region;
    }

    @Test
    public void pinEnteredOnTheScreenGivesAnIsoFormat0PinBlock() throws Exception {
        assertEquals(0, sdk.getKeyManager().injectPlainKey(KeyManagerTest.plain(5, 2, 1, KeyManagerTest.TDES_KEY)));
        option.setRandomKeyPad(true);
        Keypad.press("1234E");
        pinpad.startPinInput(5, option, region(), listener);
        // A random layout gives a start string of ten distinct characters.
        assertEquals(10, events.get(0).chars().distinct().count());
        // Each digit reports code 5 and E reports 1; the result is 0, with a PIN of four digits.
        assertEquals(List.of("key 5", "key 5", "key 5", "key 5", "key 1", "result 0 4"), events.subList(1, 7));

        byte[] block = new byte[8];
        int[] len = new int[1];
        // Format 0 into an eight-byte buffer, under the PIN key at index 5.
        assertEquals(0, pinpad.getPinBlock(5, 2, 0, 4, PAN, null, 0, block, len));
        byte[] clear = KeyManagerTest.crypt("DESede", Cipher.DECRYPT_MODE, KeyManagerTest.TDES_KEY, "ECB/NoPadding",
                null, block);
        // ISO format 0: the PIN field 041234FFFFFFFFFF XOR the PAN field (0000 then the 12 digits
        // before the check digit, 401234567890) gives 041274EDCBA9876F.
        assertEquals("041274edcba9876f", Hex.toHexString(clear));
        // Asking again for the same PIN returns 3.
        assertEquals(3, pinpad.getPinBlock(5, 2, 0, 4, PAN, null, 0, block, len));
    }

    @Test
    public void pinEnteredOnTheKeypadGivesAnIsoFormat4PinBlock() throws JalteDexException {
        assertEquals(0, sdk.getKeyManager().injectPlainKey(KeyManagerTest.plain(6, 2, 2, KeyManagerTest.AES_KEY)));
        // The presses 1, clear, 98765, delete, 4 and enter leave the PIN 98764, which is five
        // digits long.
        Keypad.press("1C98765D4E");
        pinpad.startPinInputFromKbd(6, option, listener);
        assertEquals("result 0 5", events.get(events.size() - 1));
        int[] len = new int[1];
        // Format 4 under the AES key gives a 16-byte block, and its length comes back through len.
        assertEquals(0, pinpad.getPinBlock(6, 2, 4, 5, PAN, null, 0, new byte[16], len));
        assertEquals(16, len[0]);
    }

    @Test
    public void pinBlockNeedsItsKeyAndBuffersAndPinInputItsService() {
        // A null output buffer is refused with 7101; with a buffer but no key injected and no PIN
        // entered, the result is 1.
        assertEquals(7101, pinpad.getPinBlock(5, 2, 0, 4, PAN, null, 0, null, new int[1]));
        assertEquals(1, pinpad.getPinBlock(5, 2, 0, 4, PAN, null, 0, new byte[8], new int[1]));

        JalteDexSdkTest.loseService();
        // The pinpad is fetched again after the disconnect, and both the start call and
        // getPinBlock report 7102.
        pinpad = sdk.getPinpad();
        assertEquals(7102, JalteDexSdkTest.code(() -> pinpad.startPinInput(1, option, null, listener)));
        assertEquals(7102, pinpad.getPinBlock(5, 2, 0, 4, PAN, null, 0, new byte[8], new int[1]));
    }

    @Test
    public void pinInputTheServiceCannotStartEndsWithAFailedResult() throws JalteDexException {
        JalteDexSdkTest.killService();
        pinpad = sdk.getPinpad();
        pinpad.startPinInput(1, option, region(), listener);
        pinpad.startPinInputFromKbd(1, option, listener);
        // With a dead binder neither start call throws; each one reports result -1 with length 0
        // through the listener.
        assertEquals(List.of("result -1 0", "result -1 0"), events);
    }
}
