// Stand-in for the device's Mifare Plus (security level 3) commands (device), run on the test card's Mifare memory
// with the card's AES sector keys.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.cardreader.ICardInfoResponse;
import com.jaltedex.service.aidl.cardreader.IMifarePlus;
import com.jaltedex.service.aidl.cardreader.IReadValueResponse;

import java.util.Arrays;

/**
 * The secure-messaging flags (encryption, MACs) change how the reader talks to the card, not the data; they are
 * not looked at here.
 */
class MifarePlusModule extends IMifarePlus.Stub {
    /** getCardInfo's status: the card answer is its ATS. */
    private static final int STATUS_ATS = 1;

    private final Card card;
    /** AES key A and key B of each sector. */
    private final byte[][] keys = new byte[32][16];

    MifarePlusModule(Card card) {
        this.card = card;
        for (byte[] key : keys) {
            Arrays.fill(key, (byte) 0xFF);
        }
    }

    @Override
    public ICardInfoResponse getCardInfo() {
        ICardInfoResponse info = result(0);
        info.statusCode = STATUS_ATS;
        info.cardResponse = card.rf().ATS;
        return info;
    }

    /** keyType 1 (key A) or 2 (key B) of the sector that holds blockNo. */
    @Override
    public ICardInfoResponse authenticate(int blockNo, int keyType, byte[] key) {
        if (blockNo < 0 || blockNo >= card.blocks.length || keyType < 1 || keyType > 2 || key.length != 16) {
            return result(BAD_PARAM);
        }
        boolean matches = Arrays.equals(key, keys[blockNo / 4 * 2 + keyType - 1]);
        card.authSector = matches ? blockNo / 4 : -1;
        return result(matches ? 0 : FAILED);
    }

    @Override
    public ICardInfoResponse readBlock(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp) {
        ICardInfoResponse response = result(card.check(blockNo));
        if (response.errorCode == 0) {
            response.cardResponse = card.blocks[blockNo].clone();
        }
        return response;
    }

    @Override
    public IReadValueResponse readValue(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp) {
        IReadValueResponse response = new IReadValueResponse();
        response.errorCode = card.check(blockNo);
        Integer value = response.errorCode == 0 ? card.value(blockNo) : null;
        if (response.errorCode == 0 && value == null) {
            response.errorCode = FAILED;
        } else if (value != null) {
            response.value = value;
        }
        return response;
    }

    @Override
    public ICardInfoResponse writeBlock(int blockNo, boolean aesEncryption, boolean isMacOnResp, byte[] blockData) {
        return result(card.write(blockNo, blockData));
    }

    @Override
    public ICardInfoResponse writeValue(int blockNo, boolean aesEncryption, boolean isMacOnResp, int value) {
        return result(card.writeValue(blockNo, value));
    }

    @Override
    public ICardInfoResponse increment(int blockNo, boolean isValueBlock, int value) {
        return result(card.load(blockNo, value));
    }

    @Override
    public ICardInfoResponse decrement(int blockNo, boolean isMacRequired, int value) {
        return result(card.load(blockNo, -value));
    }

    @Override
    public ICardInfoResponse restore(int blockNo, boolean macOnResp) {
        return result(card.load(blockNo, 0));
    }

    @Override
    public ICardInfoResponse transfer(int blockNo, boolean macOnResp) {
        return result(card.transfer(blockNo));
    }

    private static ICardInfoResponse result(int errorCode) {
        ICardInfoResponse response = new ICardInfoResponse();
        response.errorCode = errorCode;
        return response;
    }
}
