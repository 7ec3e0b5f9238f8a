// Stand-in for the device's Mifare Classic commands (device), run on the test card's Mifare memory.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.cardreader.IMifareClassic;

import java.util.Arrays;

class MifareClassicModule extends IMifareClassic.Stub {
    private final Card card;

    MifareClassicModule(Card card) {
        this.card = card;
    }

    @Override
    public int authenticateSectorWithKeyA(int sectorIndex, byte[] keyData) {
        return authenticate(sectorIndex, keyData, 0);
    }

    @Override
    public int authenticateSectorWithKeyB(int sectorIndex, byte[] keyData) {
        return authenticate(sectorIndex, keyData, 10);
    }

    /** Compares the key with the one at keyOffset in the sector trailer; a failure closes every sector. */
    private int authenticate(int sector, byte[] key, int keyOffset) {
        if (sector < 0 || sector >= card.blocks.length / 4 || key == null || key.length != 6) {
            return BAD_PARAM;
        }
        byte[] trailer = card.blocks[sector * 4 + 3];
        boolean matches = Arrays.equals(key, Arrays.copyOfRange(trailer, keyOffset, keyOffset + 6));
        card.authSector = matches ? sector : -1;
        return matches ? 0 : FAILED;
    }

    @Override
    public int readBlock(int index, byte[] data, int[] realLen) {
        int ret = card.check(index);
        if (ret == 0) {
            System.arraycopy(card.blocks[index], 0, data, 0, 16);
            realLen[0] = 16;
        }
        return ret;
    }

    @Override
    public int writeBlock(int index, byte[] blockData) {
        return card.write(index, blockData);
    }

    @Override
    public int increment(int valueBlockIndex, int increment) {
        return card.load(valueBlockIndex, increment);
    }

    @Override
    public int decrement(int valueBlockIndex, int decrement) {
        return card.load(valueBlockIndex, -decrement);
    }

    @Override
    public int restore(int index) {
        return card.load(index, 0);
    }

    @Override
    public int transfer(int index) {
        return card.transfer(index);
    }
}
