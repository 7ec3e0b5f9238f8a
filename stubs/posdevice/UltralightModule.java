// Stand-in for the device's Mifare Ultralight commands (device): 16 pages of 4 bytes, the first two (the UID)
// read-only.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.cardreader.IMifareUltralight;

import java.util.Arrays;

/**
 * Simulates a 16-page Ultralight built from the card UID, serving page reads, writes and raw
 * READ/WRITE frames.
 */
class UltralightModule extends IMifareUltralight.Stub {
    /** The card's READ and WRITE commands, and its acknowledgement. */
    private static final int READ = 0x30;
    private static final int WRITE = 0xA2;
    private static final byte ACK = 0x0A;

    private final byte[][] pages = new byte[16][4];

    UltralightModule(Card card) {
        System.arraycopy(card.uid, 0, pages[0], 0, 3);
        pages[0][3] = (byte) (0x88 ^ card.uid[0] ^ card.uid[1] ^ card.uid[2]);
        System.arraycopy(card.uid, 3, pages[1], 0, 4);
    }

    /** Four pages from blockNumber on, rolling over past the last page as the card does. */
    @Override
    public int readPages(int blockNumber, byte[] data, int[] len) {
        if (blockNumber < 0 || blockNumber >= pages.length) {
            return BAD_PARAM;
        }
        for (int i = 0; i < 4; i++) {
            System.arraycopy(pages[(blockNumber + i) % pages.length], 0, data, 4 * i, 4);
        }
        len[0] = 16;
        return 0;
    }

    @Override
    public int writePage(int blockNumber, byte[] pageData) {
        if (blockNumber < 0 || blockNumber >= pages.length || pageData.length != 4) {
            return BAD_PARAM;
        }
        if (blockNumber < 2) {
            return FAILED;
        }
        // A real card ORs writes into lock and one-time bits on pages 2 and 3; here they are
        // overwritten.
        System.arraycopy(pageData, 0, pages[blockNumber], 0, 4);
        return 0;
    }

    @Override
    public int transceive(byte[] sendData, byte[] response, int[] responseLen) {
        int command = sendData.length > 1 ? sendData[0] & 0xFF : -1;
        if (command == READ && sendData.length == 2) {
            return readPages(sendData[1] & 0xFF, response, responseLen);
        }
        if (command == WRITE && sendData.length == 6) {
            int ret = writePage(sendData[1] & 0xFF, Arrays.copyOfRange(sendData, 2, 6));
            if (ret == 0) {
                response[0] = ACK;
                responseLen[0] = 1;
            }
            return ret;
        }
        return FAILED;
    }
}
