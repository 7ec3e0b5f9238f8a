// Stand-in for the device's PIN pad (device): PIN entry on the screen or its keypad, and the PIN block of the PIN
// entered, enciphered with a kept PIN key.
package posdevice;

import android.os.RemoteException;
import android.os.SystemClock;

import com.jaltedex.service.aidl.pinpad.IPinInputListener;
import com.jaltedex.service.aidl.pinpad.IPinOption;
import com.jaltedex.service.aidl.pinpad.IPinpad;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/**
 * An entry reports the digits of its number keys in their order on start (shuffled on the screen when the options ask
 * for a random pad), each key pressed, then its result and the PIN's length. The PIN entered is kept for the options'
 * cache time and used by one PIN block.
 */
class PinpadModule extends IPinpad.Stub {
    private final Keys keys;
    private final SecureRandom random = new SecureRandom();
    private String pin;
    private long pinUntil;

    PinpadModule(Keys keys) {
        this.keys = keys;
    }

    /**
     * The ISO 9564 PIN block in the format asked: 0 (with the PAN), 1 (random fill) or 3 (with the PAN, random fill)
     * under a TDES key, 4 (with the PAN) under an AES key; the key is the key manager's key of that index and type.
     */
    @Override
    public int getPinBlock(int keyIndex, int keyType, int format, int expPinLen, int reserved, String accountNo,
                           byte[] extendInputData, int extendInputDataLen, byte[] pinBlock, int[] pinBlockLen) {
        return Keys.code(() -> {
            Keys.Key key = keys.need(keys.group, keyIndex, keyType);
            if (pin == null || SystemClock.elapsedRealtime() > pinUntil) {
                throw new IllegalStateException("no PIN");
            }
            boolean aes = format == 4;
            if (format != 0 && format != 1 && format != 3 && !aes || aes != key.alg > 1
                    || format != 1 && (accountNo == null || !accountNo.matches("\\d{13,19}"))) {
                throw new IllegalArgumentException("PIN block format");
            }
            Cipher cipher = Keys.cipher(key.alg, key.value, "ECB/NoPadding", Cipher.ENCRYPT_MODE, null);
            byte[] block;
            if (aes) {
                byte[] fill = new byte[8];
                random.nextBytes(fill);
                block = cipher.doFinal(Keys.concat(PosService.bytes(field(4, pin, 'A')), fill));
                Keys.xor(block, PosService.bytes(pad((accountNo.length() - 12) + accountNo)), 0);
            } else {
                block = PosService.bytes(field(format, pin, format == 0 ? 'F' : ' '));
                if (format != 1) {
                    Keys.xor(block, PosService.bytes(
                            "0000" + accountNo.substring(accountNo.length() - 13, accountNo.length() - 1)), 0);
                }
            }
            Keys.out(cipher.doFinal(block), pinBlock, pinBlockLen);
            pin = null;
            return 0;
        });
    }

    /** The PIN field: format, length and PIN, filled to 16 digits with the fill digit, or random ones (' '). */
    static String field(int format, String pin, char fill) {
        StringBuilder field = new StringBuilder().append(format).append(Integer.toHexString(pin.length())).append(pin);
        SecureRandom random = new SecureRandom();
        while (field.length() < 16) {
            field.append(fill != ' ' ? fill : Integer.toHexString(format == 3 ? 10 + random.nextInt(6)
                    : random.nextInt(16)));
        }
        return field.toString();
    }

    /** Format 4's PAN field: the PAN's length less 12, the PAN, zeros to 32 digits. */
    private static String pad(String digits) {
        StringBuilder out = new StringBuilder(digits);
        while (out.length() < 32) {
            out.append('0');
        }
        return out.toString();
    }

    @Override
    public void startPinInput(int keyIndex, IPinOption option, IPinpadRegion region, IPinInputListener listener)
            throws RemoteException {
        input(option, option.randomKeyPad, listener);
    }

    @Override
    public void startPinInputFromKbd(int keyIndex, IPinOption option, IPinInputListener listener)
            throws RemoteException {
        input(option, false, listener);
    }

    private void input(IPinOption option, boolean shuffle, IPinInputListener listener) throws RemoteException {
        long start = SystemClock.uptimeMillis();
        List<Character> layout = new ArrayList<>();
        for (char digit = '0'; digit <= '9'; digit++) {
            layout.add(digit);
        }
        if (shuffle) {
            Collections.shuffle(layout, random);
        }
        StringBuilder digits = new StringBuilder();
        layout.forEach(digits::append);
        listener.onStartPinInput(digits.toString());
        StringBuilder entered = new StringBuilder();
        int result = Keypad.enter(option, type -> listener.onKeyEvent((int) (SystemClock.uptimeMillis() - start), type),
                entered);
        pin = result == 0 ? entered.toString() : null;
        pinUntil = SystemClock.elapsedRealtime() + option.pinCacheSeconds * 1000L;
        listener.onPinResult(result, entered.length());
    }
}
