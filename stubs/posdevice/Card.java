// Stand-in for the card held to the device's reader (device): a test card with a chip, a contactless interface,
// FeliCa, a magnetic stripe and Mifare memory, made up afresh for each device.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import app.codec.HexUtils;
import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IRfCardResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class Card {
    /** The chip's payment application, and the name its directory of applications is selected by. */
    static final byte[] AID = {(byte) 0xF0, 0, 0, 0, 1, 0x10, 0x10};
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SW_OK = {(byte) 0x90, 0};
    /** PIN tries the card has left. */
    static final int PIN_TRIES = 3;
    /** The FeliCa system the card belongs to. */
    private static final int SYSTEM_CODE = 0x0003;

    private final SecureRandom random = new SecureRandom();
    final byte[] uid = random(7);
    /** FeliCa IDm and PMm. */
    private final byte[] felica = random(16);
    final String pan = digits(16);
    final String expiry = expiry();
    private final String track2 = pan + "=" + expiry + "201" + digits(8);
    /** The transactions the card logged, as TLV strings. */
    final List<String> log = new ArrayList<>();
    /** Mifare memory: 16 sectors of 4 blocks; the last block of a sector holds key A, access bits and key B. */
    final byte[][] blocks = new byte[64][16];
    /** The sector the last Mifare authentication opened, -1 when none. */
    int authSector = -1;
    /** The value an increment, decrement or restore left for transfer. */
    private Integer transferValue;

    Card() {
        System.arraycopy(uid, 0, blocks[0], 0, uid.length);
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            System.arraycopy(new byte[] {(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, trailer, 6, 4);
        }
    }

    /** ATR of the contact chip: direct convention, no interface bytes, the UID as historical bytes. */
    String atr() {
        return "3B07" + HexUtils.toHex(uid);
    }

    IRfCardResponse rf() {
        IRfCardResponse rf = new IRfCardResponse();
        rf.type = 'A';
        rf.subType = 0x28;
        rf.ATQA = new byte[] {0x44, 0};
        rf.SAK = new byte[] {0x28};
        rf.UID = uid.clone();
        rf.ATS = new byte[] {0x05, 0x78, (byte) 0x80, 0x70, 0x02};
        return rf;
    }

    void swipe(IMagCardResponse mag) {
        mag.track1Data = "B" + pan + "^CARDHOLDER/TEST^" + expiry + "201";
        mag.track2Data = track2;
        mag.track3Status = FAILED;
    }

    /**
     * The chip's answer to an APDU: SELECT of its directory or application, GET CHALLENGE. A SAM has no applications.
     */
    byte[] transmit(byte[] apdu, boolean payment) {
        if (apdu.length < 4) {
            return new byte[] {0x67, 0};
        }
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4 && apdu.length > 5) {
            byte[] name = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF)));
            if (payment && Arrays.equals(name, PPSE)) {
                return Keys.concat(tlv(0x6F, tlv(0x84, PPSE), tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, AID))))), SW_OK);
            }
            if (payment && Arrays.equals(name, AID)) {
                return Keys.concat(tlv(0x6F, tlv(0x84, AID)), SW_OK);
            }
            return new byte[] {0x6A, (byte) 0x82};
        }
        if (ins == 0x84) {
            return apdu.length == 5 && apdu[4] != 0 ? Keys.concat(random(apdu[4] & 0xFF), SW_OK) : new byte[] {0x67, 0};
        }
        return new byte[] {0x6D, 0};
    }

    /** The card's answer to FeliCa polling (system code 0xFFFF: any): IDm, PMm and, on request 1, its system code. */
    byte[] poll(int systemCode, int requestCode) {
        if (systemCode != 0xFFFF && systemCode != SYSTEM_CODE) {
            return null;
        }
        byte[] system = {(byte) (SYSTEM_CODE >> 8), (byte) SYSTEM_CODE};
        return requestCode == 1 ? Keys.concat(felica, system) : felica.clone();
    }

    /** The answer to a FeliCa frame (length, command code, IDm, ...) for this card, null for another card's frame. */
    byte[] felica(byte[] frame) {
        if (frame.length < 10 || (frame[0] & 0xFF) != frame.length
                || !Arrays.equals(Arrays.copyOfRange(frame, 2, 10), Arrays.copyOf(felica, 8))) {
            return null;
        }
        return Keys.concat(new byte[] {12, (byte) (frame[1] + 1)}, Arrays.copyOf(felica, 8), new byte[2]);
    }

    /** 0 when the block exists and its sector is authenticated. */
    int check(int block) {
        return block < 0 || block >= blocks.length ? BAD_PARAM : block / 4 != authSector ? BAD_STATE : 0;
    }

    int write(int block, byte[] data) {
        int ret = check(block);
        if (ret == 0 && (data == null || data.length != 16)) {
            ret = BAD_PARAM;
        } else if (ret == 0 && block == 0) {
            ret = FAILED;
        } else if (ret == 0) {
            System.arraycopy(data, 0, blocks[block], 0, 16);
        }
        return ret;
    }

    /** The value a value block holds, null when the block is not in value-block format. */
    Integer value(int block) {
        ByteBuffer data = ByteBuffer.wrap(blocks[block]).order(ByteOrder.LITTLE_ENDIAN);
        int value = data.getInt(0);
        return data.getInt(4) == ~value && data.getInt(8) == value ? value : null;
    }

    int writeValue(int block, int value) {
        int ret = check(block);
        if (ret == 0 && (block == 0 || block % 4 == 3)) {
            ret = FAILED;
        } else if (ret == 0) {
            ByteBuffer.wrap(blocks[block]).order(ByteOrder.LITTLE_ENDIAN).putInt(value).putInt(~value).putInt(value)
                    .put((byte) block).put((byte) ~block).put((byte) block).put((byte) ~block);
        }
        return ret;
    }

    /** Increment, decrement (a negative delta) or restore (0): the block's value plus delta waits for transfer. */
    int load(int block, int delta) {
        int ret = check(block);
        Integer value = ret == 0 ? value(block) : null;
        if (ret == 0 && value == null) {
            ret = FAILED;
        } else if (ret == 0) {
            transferValue = value + delta;
        }
        return ret;
    }

    int transfer(int block) {
        if (transferValue == null) {
            return BAD_STATE;
        }
        int ret = writeValue(block, transferValue);
        transferValue = null;
        return ret;
    }

    byte[] random(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private static String expiry() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, 3);
        return new SimpleDateFormat("yyMM", Locale.US).format(date.getTime());
    }

    private static byte[] tlv(int tag, byte[]... values) {
        byte[] value = Keys.concat(values);
        byte[] head = tag > 0xFF ? new byte[] {(byte) (tag >> 8), (byte) tag, (byte) value.length}
                : new byte[] {(byte) tag, (byte) value.length};
        return Keys.concat(head, value);
    }
}
