/*
 * Drives CardReader on a bound device: presence checks and opening cards in the slots asked, with
 * results sent to an EmvCardListener; APDU exchange with the powered contact chip; SAM, Felica and
 * memory card opening; and failure codes when the service is gone or a result holder is null.
 * Slots are bit flags combined with |. Each open call here reports exactly once to the listener
 * before it returns, so the assertions read events by call order.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.encoders.Hex;
import com.jaltedex.smartpos.cardreader.ApduResponse;
import com.jaltedex.smartpos.cardreader.CardReader;
import com.jaltedex.smartpos.cardreader.EmvCardListener;
import com.jaltedex.smartpos.cardreader.MagCardResponse;
import com.jaltedex.smartpos.cardreader.ResponseData;
import com.jaltedex.smartpos.cardreader.RfCardResponse;
import com.jaltedex.smartpos.cardreader.felica.FelicaListener;
import com.jaltedex.smartpos.cardreader.felica.FelicaSlots;
import com.jaltedex.smartpos.cardreader.felica.RequestCode;
import com.jaltedex.smartpos.cardreader.mem.MemCardType;
import com.jaltedex.smartpos.cardreader.mem.MemoryCardListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    /** The stand-in reader's slots: contact chip, magnetic stripe, contactless field, SAM. */
    private static final int IC = 1;
    private static final int MAG = 2;
    private static final int RF = 4;
    private static final int SAM = 8;
    private static final byte[] SELECT_PPSE = Hex.decode("00A404000E325041592E5359532E444446303100");

    private CardReader reader;
    private final List<Object> events = new ArrayList<>();
    /**
     * Errors are stored as Integer, ATRs as String and card responses as objects, so the
     * assertions cast by position.
     */
    private final EmvCardListener listener = new EmvCardListener() {
        @Override
        public void onError(int error) {
            events.add(error);
        }

        @Override
        public void onIcDetected(String atr) {
            events.add(atr);
        }

        @Override
        public void onMagCardDetected(MagCardResponse response) {
            events.add(response);
        }

        @Override
        public void onRfCardDetected(RfCardResponse response) {
            events.add(response);
        }
    };

    @Before
    public void bind() {
        reader = JalteDexSdkTest.bindDevice().getCardReader();
    }

    @Test
    public void opensTheCardInTheSlotsAskedAndReportsItToTheListener() throws JalteDexException {
        // Asking IC|MAG|RF (7) gives IC|RF (5): a chip and a contactless card are present, no
        // stripe.
        assertEquals(IC | RF, reader.checkCardPresence(IC | MAG | RF).getInt("cardslots"));
        reader.openCard(IC, 1000, listener);
        // With RF and MAG asked, the contactless card is reported, event 1.
        reader.openCard(RF | MAG, 1000, listener);
        // openEmvCard on RF reports the same card, with the same UID and subtype.
        reader.openEmvCard(RF, 1000, listener);
        reader.openCard(MAG, 1000, listener);
        // An empty slot mask ends in onError(2), event 4.
        reader.openCard(0, 1000, listener);

        assertTrue(((String) events.get(0)).startsWith("3B07"));
        RfCardResponse rf = (RfCardResponse) events.get(1);
        RfCardResponse emv = (RfCardResponse) events.get(2);
        assertEquals(7, rf.getUID().length);
        assertArrayEquals(rf.getUID(), emv.getUID());
        assertEquals(rf.getSubType(), emv.getSubType());
        // Track 2 must be 16 digits, '=', then 4 digits, 201 and 8 more digits.
        assertTrue(((MagCardResponse) events.get(3)).track2Data.matches("\\d{16}=\\d{4}201\\d{8}"));
        assertEquals(2, events.get(4));

        MagCardResponse mag = new MagCardResponse();
        // readMagCardAfterRfFail fills the given response with the same track 2 as the earlier
        // swipe.
        assertEquals(0, reader.readMagCardAfterRfFail(mag));
        assertEquals(((MagCardResponse) events.get(3)).track2Data, mag.track2Data);
        assertEquals(0, reader.cancelOperation());
    }

    @Test
    public void exchangesApdusWithThePoweredChipOnly() throws JalteDexException {
        ApduResponse response = new ApduResponse();
        // Before openCard powers the chip, sendApdu returns 3.
        assertEquals(3, reader.sendApdu(IC, SELECT_PPSE, SELECT_PPSE.length, 256, response));

        reader.openCard(IC, 1000, listener);
        assertEquals(0, reader.sendApdu(IC, SELECT_PPSE, SELECT_PPSE.length, 256, response));
        assertEquals((byte) 0x90, response.getSw1());
        assertEquals(0, response.getSw2());
        byte[] challenge = Hex.decode("0084000008");
        assertEquals(0, reader.sendApdu(IC, challenge, challenge.length, 256, response));
        // The command asks for 8 bytes and the reply is 10, leaving two for the status word.
        assertEquals(10, response.outLen);

        List<ApduResponse> responses = new ArrayList<>();
        // Each command gets its own ApduResponse, in order; the second one's 6A82 status is still
        // a response, not a non-zero return.
        assertEquals(0, reader.sendMultiApdu(IC, List.of(challenge, Hex.decode("00A4040002A0A0")), responses));
        assertEquals(2, responses.size());
        assertEquals(10, responses.get(0).outLen);
        assertEquals((byte) 0x6A, responses.get(1).getSw1());
        assertEquals((byte) 0x82, responses.get(1).getSw2());

        assertEquals(0, reader.powerOff(IC));
        // After powerOff the chip answers 3 again, as before openCard.
        assertEquals(3, reader.sendApdu(IC, challenge, challenge.length, 256, response));
    }

    @Test
    public void readsTheSamFelicaAndMemoryCards() throws JalteDexException {
        ResponseData atr = new ResponseData();
        // openPsamCard takes a slot flag: IC (1) is refused with 1, SAM opens with a five-byte
        // ATR.
        assertEquals(1, reader.openPsamCard(1, atr));
        assertEquals(0, reader.openPsamCard(SAM, atr));
        assertEquals(5, atr.outLen);

        List<byte[]> polled = new ArrayList<>();
        FelicaListener felica = new FelicaListener() {
            @Override
            public void onError(int error) {
                polled.add(new byte[] {(byte) error});
            }

            @Override
            public void onSuccess(byte cardNum, byte[] data) {
                polled.add(data);
            }
        };
        reader.openFelica(FelicaSlots.FELICA_1_SLOT, 0xFFFF, RequestCode.SYS_CODE_REQ, 1000, felica);
        // Polling for another system code with no request finds nothing and gives onError(1),
        // stored as a one-byte array.
        reader.openFelica(FelicaSlots.FELICA_1_SLOT, 0x1234, RequestCode.NO_REQ, 1000, felica);
        assertEquals(18, polled.get(0).length);
        assertArrayEquals(new byte[] {1}, polled.get(1));

        // The frame is its length 16, command 06, the first eight bytes of the poll response, then
        // six zero bytes.
        byte[] frame = new byte[16];
        frame[0] = 16;
        frame[1] = 0x06;
        System.arraycopy(polled.get(0), 0, frame, 2, 8);
        ResponseData reply = new ResponseData();
        assertEquals(0, reader.felicaSendCmd(frame, frame.length, reply));
        // The reply code is the command plus one, 07, followed by the same eight bytes.
        assertEquals(0x07, reply.outData[1]);
        assertArrayEquals(Arrays.copyOf(polled.get(0), 8), Arrays.copyOfRange(reply.outData, 2, 10));

        List<String> memory = new ArrayList<>();
        MemoryCardListener memoryListener = new MemoryCardListener() {
            @Override
            public void onError(int error) {
                memory.add("error " + error);
            }

            @Override
            public void onSuccess(int cardType, int cardID, String atr) {
                memory.add(cardType + " " + atr);
            }
        };
        reader.openMemoryCard(MemCardType.CARD_TYPE_MEMORY_SLEXXX2, 1000, memoryListener);
        reader.openMemoryCard(MemCardType.CARD_TYPE_MEMORY_SLEXXX8, 1000, memoryListener);
        // The SLEXXX2 type reports card type 1 and its ATR; the SLEXXX8 type finds no card and
        // reports error 1.
        assertEquals(List.of("1 A2131091", "error 1"), memory);
    }

    @Test
    public void aPresenceCheckTheServiceCannotAnswerFails() {
        JalteDexSdkTest.killService();
        // With the service killed, the presence check must fail with -1, read through
        // JalteDexSdkTest.code.
        assertEquals(-1, JalteDexSdkTest.code(() -> reader.checkCardPresence(IC | MAG | RF)));
    }

    @Test
    public void refusesMissingHoldersBeforeAskingTheDevice() {
        // 7101 comes back for a null response holder or list, whatever the other arguments are.
        assertEquals(7101, reader.sendApdu(IC, SELECT_PPSE, SELECT_PPSE.length, 256, null));
        assertEquals(7101, reader.sendMultiApdu(IC, List.of(SELECT_PPSE), null));
        assertEquals(7101, reader.openPsamCard(SAM, null));
        assertEquals(7101, reader.felicaSendCmd(SELECT_PPSE, SELECT_PPSE.length, null));
    }
}
