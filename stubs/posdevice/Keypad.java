// Stand-in for the device's PIN keypad (device): the keys the person at the device presses, read in turn by a PIN or
// password entry.
package posdevice;

import android.os.RemoteException;

import com.jaltedex.service.aidl.pinpad.IPinOption;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Keys are digits and E (enter), C (clear), D (delete) and X (cancel); an entry reports each as its KeyRegionType
 * (5 for any digit). An entry ends with 0 when the PIN is entered, CANCELLED, TIMEOUT when no key is left to read,
 * or BYPASS where the options make a cancel, a timeout or an empty PIN a bypass.
 */
public final class Keypad {
    static final int CANCELLED = 4;
    static final int TIMEOUT = 5;
    static final int BYPASS = 6;
    private static final int NUMBER = 5;
    private static final int ENTER = 1;
    private static final int CLEAR = 2;
    private static final int DELETE = 3;
    private static final int CANCEL = 4;

    private static final Queue<Character> pressed = new ArrayDeque<>();

    interface KeyListener {
        void onKey(int keyType) throws RemoteException;
    }

    private Keypad() {
    }

    /** The person presses these keys, in this order. */
    public static void press(String keys) {
        for (char key : keys.toCharArray()) {
            pressed.add(key);
        }
    }

    /** A new device: no key waits to be read. */
    static void reset() {
        pressed.clear();
    }

    /** Reads keys as the options say, reporting each, until the entry ends; the PIN entered is left in pin. */
    static int enter(IPinOption option, KeyListener listener, StringBuilder pin) throws RemoteException {
        for (Character key = pressed.poll(); key != null; key = pressed.poll()) {
            int type = Character.isDigit(key) ? NUMBER : " ECDX".indexOf(key);
            if (type <= 0) {
                continue;
            }
            listener.onKey(type);
            if (type == NUMBER && pin.length() < option.maxPinLength) {
                pin.append(key);
            } else if (type == DELETE && pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            } else if (type == CLEAR && option.considerClearKeyAsCancel == 0) {
                pin.setLength(0);
            } else if (type == CANCEL || type == CLEAR) {
                pin.setLength(0);
                return option.considerCancelAsBypass ? BYPASS : CANCELLED;
            } else if (type == ENTER && pin.length() == 0 && option.optZeroPinLen == 1) {
                return BYPASS;
            } else if (type == ENTER && pin.length() >= Math.max(1, option.minPinLength)) {
                return 0;
            }
        }
        pin.setLength(0);
        return option.considerTimeoutAsBypass ? BYPASS : TIMEOUT;
    }
}
