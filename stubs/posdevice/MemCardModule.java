// Stand-in for the SLE4442 memory card in the device's reader (device): 256 bytes, the first 32 protectable, written
// after the PSC is verified.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import com.jaltedex.service.aidl.cardreader.IMemCard;

import java.util.Arrays;

class MemCardModule extends IMemCard.Stub {
    /** The card's answer to reset, which its first four bytes hold. */
    static final byte[] ATR = {(byte) 0xA2, 0x13, 0x10, (byte) 0x91};
    /** Raw commands: read main memory, update main memory, write protection memory (control, address, data). */
    private static final int READ = 0x30;
    private static final int UPDATE = 0x38;
    private static final int PROTECT = 0x3C;

    private final byte[] memory = new byte[256];
    private final boolean[] locked = new boolean[32];
    private final byte[] psc = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /** PSC attempts left before the card locks for good. */
    private int tries = 3;
    private boolean verified;

    MemCardModule() {
        Arrays.fill(memory, (byte) 0xFF);
        System.arraycopy(ATR, 0, memory, 0, ATR.length);
        Arrays.fill(locked, 0, ATR.length, true);
    }

    @Override
    public int sleVerifyPSC(byte[] psc) {
        if (psc.length != this.psc.length) {
            return BAD_PARAM;
        }
        if (tries == 0) {
            return FAILED;
        }
        verified = Arrays.equals(psc, this.psc);
        tries = verified ? 3 : tries - 1;
        return verified ? 0 : FAILED;
    }

    @Override
    public int sleRead(int address, int length, byte[] data, int[] realLen) {
        if (address < 0 || length < 0 || address + length > memory.length || length > data.length) {
            return BAD_PARAM;
        }
        System.arraycopy(memory, address, data, 0, length);
        realLen[0] = length;
        return 0;
    }

    /** One byte a byte of the range: 1 when it is write-protected. */
    @Override
    public int sleReadWithProtect(int address, int length, byte[] data, int[] realLen) {
        if (address < 0 || length < 0 || address + length > memory.length || length > data.length) {
            return BAD_PARAM;
        }
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (address + i < locked.length && locked[address + i] ? 1 : 0);
        }
        realLen[0] = length;
        return 0;
    }

    @Override
    public int sleWrite(int address, byte[] data, int cnt) {
        if (!verified) {
            return BAD_STATE;
        }
        if (address < 0 || cnt < 0 || cnt > data.length || address + cnt > memory.length) {
            return BAD_PARAM;
        }
        for (int i = address; i < address + cnt && i < locked.length; i++) {
            if (locked[i]) {
                return FAILED;
            }
        }
        System.arraycopy(data, 0, memory, address, cnt);
        return 0;
    }

    /** Writes and then write-protects the bytes, which must lie in the protectable area. */
    @Override
    public int sleWriteWithProtect(int address, byte[] data, int cnt) {
        if (address + cnt > locked.length) {
            return BAD_PARAM;
        }
        int ret = sleWrite(address, data, cnt);
        if (ret == 0) {
            Arrays.fill(locked, address, address + cnt, true);
        }
        return ret;
    }

    @Override
    public int sleRawCmd(byte[] cmd) {
        if (cmd.length != 3) {
            return BAD_PARAM;
        }
        int address = cmd[1] & 0xFF;
        if ((cmd[0] & 0xFF) == UPDATE) {
            return sleWrite(address, new byte[] {cmd[2]}, 1);
        }
        if ((cmd[0] & 0xFF) == PROTECT && address < locked.length && memory[address] == cmd[2]) {
            return sleWriteWithProtect(address, new byte[] {cmd[2]}, 1);
        }
        return BAD_PARAM;
    }

    @Override
    public int sleRawCmdWithResp(byte[] cmd, int expectedRespLen, byte[] resp, int[] respLen) {
        if (cmd.length != 3 || (cmd[0] & 0xFF) != READ) {
            return BAD_PARAM;
        }
        return sleRead(cmd[1] & 0xFF, expectedRespLen, resp, respLen);
    }
}
