/*
 * Exercises the card handlers of a bound reader: SLE memory card PSC checks and write protection,
 * MifareClassic key authentication and value operations, MifarePlus AES authentication and values,
 * and MifareUltralight pages and raw commands. bind gets a fresh reader from
 * JalteDexSdkTest.bindDevice before each test, and the single read holder is overwritten by every
 * read, so each assertion sees only the data of the call just before it. valueBlock builds the
 * 16-byte value blocks written and compared.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.util.encoders.Hex;
import com.jaltedex.smartpos.bean.BytesTypeValue;
import com.jaltedex.smartpos.cardreader.CardReader;
import com.jaltedex.smartpos.memorycard.MemoryCard;
import com.jaltedex.smartpos.mifareClassic.MifareClassic;
import com.jaltedex.smartpos.mifareUltralight.MifareUltralight;
import com.jaltedex.smartpos.mifareplus.AuthKeyType;
import com.jaltedex.smartpos.mifareplus.CardInfoResponse;
import com.jaltedex.smartpos.mifareplus.MifarePlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardHandlersTest {
    private CardReader reader;
    /**
     * Shared by all reads in a test; each read replaces its data.
     */
    private final BytesTypeValue read = new BytesTypeValue();

    @Before
    public void bind() {
        reader = JalteDexSdkTest.bindDevice().getCardReader();
    }

    @Test
    public void memoryCardWritesAfterThePscAndKeepsProtectedBytes() throws JalteDexException {
        MemoryCard card = reader.getMemoryCardHandler();
        byte[] data = Hex.decode("11223344");
        // Before the PSC is verified, a write returns 3; a one-byte PSC gives 2, a wrong
        // three-byte PSC gives 1, and only FFFFFF verifies.
        assertEquals(2, card.sleVerifyPSC(new byte[1]));
        assertEquals(3, card.sleWrite(40, data, 4));
        assertEquals(1, card.sleVerifyPSC(Hex.decode("000000")));
        assertEquals(0, card.sleVerifyPSC(Hex.decode("FFFFFF")));

        assertEquals(0, card.sleWrite(40, data, 4));
        assertEquals(0, card.sleRead(40, 4, read));
        assertArrayEquals(data, read.getData());
        // Protecting two bytes from address 8 makes a later write to address 9 fail with 1.
        assertEquals(0, card.sleWriteWithProtect(8, data, 2));
        assertEquals(1, card.sleWrite(9, data, 1));
        assertEquals(0, card.sleReadWithProtect(7, 4, read));
        // The protected read gives one flag per address from 7: 7 and 10 read 00, the protected 8
        // and 9 read 01.
        assertArrayEquals(Hex.decode("00010100"), read.getData());

        assertEquals(0, card.sleRawCmd(Hex.decode("38325A")));
        assertEquals(0, card.sleRawCmdWithResp(Hex.decode("303200"), 2, read));
        // The reply begins with 5A, the last byte of the raw command sent just before, so the raw
        // write is seen by the raw read.
        assertArrayEquals(Hex.decode("5AFF"), read.getData());
    }

    @Test
    public void mifareClassicAuthenticatesWithEitherKeyAndMovesValues() throws JalteDexException {
        MifareClassic card = reader.getMifareClassicHandler();
        byte[] keyA = Hex.decode("A0A1A2A3A4A5");
        byte[] keyB = Hex.decode("B0B1B2B3B4B5");
        // Sector 1 (blocks 4 to 7, block 7 its trailer) first opens with the all-FF key A.
        assertEquals(0, card.authenticateSectorWithKeyA(1, Hex.decode("FFFFFFFFFFFF")));
        assertEquals(0, card.writeBlock(5, valueBlock(100, 5)));
        // Writing the trailer replaces both keys: its first six bytes are keyA and its last six
        // are keyB, so the all-FF key stops working.
        assertEquals(0, card.writeBlock(7, Hex.decode("A0A1A2A3A4A5FF078069B0B1B2B3B4B5")));
        // keyB's bytes fail as key A with 1 but pass as key B.
        assertEquals(1, card.authenticateSectorWithKeyA(1, keyB));
        assertEquals(0, card.authenticateSectorWithKeyB(1, keyB));

        assertEquals(0, card.increment(5, 20));
        assertEquals(0, card.transfer(5));
        // Increment by 20 and transfer back to 5 make 120; decrement by 50 leaves 70, which
        // transfer writes to block 6 with block 6 in the address bytes.
        assertEquals(0, card.decrement(5, 50));
        assertEquals(0, card.transfer(6));
        assertEquals(0, card.readBlock(6, read));
        assertArrayEquals(valueBlock(70, 6), read.getData());
        // restore reloads block 5's 120 over the pending result, so block 4 receives 120.
        assertEquals(0, card.restore(5));
        assertEquals(0, card.transfer(4));
        assertEquals(0, card.readBlock(4, read));
        assertArrayEquals(valueBlock(120, 4), read.getData());

        assertEquals(0, card.authenticateSectorWithKeyA(1, keyA));
        // Block 8 lies in sector 2, which is not authenticated, so reading it returns 3; a
        // negative block number is refused with 7031.
        assertEquals(3, card.readBlock(8, read));
        assertEquals(7031, card.writeBlock(-1, keyA));
    }

    @Test
    public void mifarePlusAuthenticatesWithAesKeysAndMovesValues() {
        MifarePlus card = reader.getMifarePlusHandler();
        CardInfoResponse info = card.getCardInfo();
        assertEquals(0, info.errorCode);
        assertEquals(1, info.statusCode);
        assertEquals(5, info.cardResponse.length);

        byte[] key = new byte[16];
        // The all-zero key fails as AES key A with 1; the all-FF key passes as key B.
        assertEquals(1, card.authenticate(8, AuthKeyType.AES_KeyA, key).errorCode);
        Arrays.fill(key, (byte) 0xFF);
        assertEquals(0, card.authenticate(8, AuthKeyType.AES_KeyB, key).errorCode);
        assertEquals(0, card.writeBlock(9, false, false, valueBlock(1, 2)).errorCode);
        assertArrayEquals(valueBlock(1, 2), card.readBlock(9, false, false, false).cardResponse);

        assertEquals(0, card.writeValue(10, false, false, 500).errorCode);
        assertEquals(0, card.increment(10, true, 25).errorCode);
        assertEquals(0, card.transfer(10, false).errorCode);
        // 500 plus 25, transferred back to block 10, reads 525.
        assertEquals(525, card.readValue(10, false, false, false).value);
        assertEquals(0, card.decrement(10, true, 25).errorCode);
        // restore reloads block 10's stored 525 over the decrement, so block 9 also reads 525 and
        // block 10 is unchanged.
        assertEquals(0, card.restore(10, false).errorCode);
        assertEquals(0, card.transfer(9, false).errorCode);
        assertEquals(525, card.readValue(9, false, false, false).value);
        assertEquals(3, card.readBlock(12, false, false, false).errorCode);
    }

    @Test
    public void mifareUltralightWritesPagesOutsideTheUid() throws JalteDexException {
        MifareUltralight card = reader.getMifareUltralightHandler();
        assertEquals(0, card.writePage(4, Hex.decode("01020304")));
        // Page 0 is refused with 1 while page 4 accepts the same data.
        assertEquals(1, card.writePage(0, Hex.decode("01020304")));
        assertEquals(0, card.readPages(4, read));
        // readPages fills more than one page, so only the first four bytes are compared.
        assertArrayEquals(Hex.decode("01020304"), Arrays.copyOf(read.getData(), 4));

        assertEquals(0, card.transceive(Hex.decode("A20505060708"), read));
        // The raw write answers with the single byte 0A.
        assertArrayEquals(Hex.decode("0A"), read.getData());
        assertEquals(0, card.transceive(Hex.decode("3004"), read));
        // Reading from page 4 now shows page 4's bytes followed by the four bytes the raw write
        // put in page 5.
        assertArrayEquals(Hex.decode("0102030405060708"), Arrays.copyOf(read.getData(), 8));
    }

    /** A Mifare value block: the value, its inverse and the value again, then the block address four times. */
    private static byte[] valueBlock(int value, int block) {
        // Little-endian: valueBlock(100, 5) gives 64 00 00 00, 9B FF FF FF, 64 00 00 00, then 05
        // FA 05 FA.
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(value).putInt(~value).putInt(value)
                .put((byte) block).put((byte) ~block).put((byte) block).put((byte) ~block).array();
    }
}
