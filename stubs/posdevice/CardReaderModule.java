// Stand-in for the device's card reader (device): its slots hold the one test card and a SAM.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import app.codec.HexUtils;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.cardreader.ICardListener;
import com.jaltedex.service.aidl.cardreader.ICardReader;
import com.jaltedex.service.aidl.cardreader.IEmvCardListener;
import com.jaltedex.service.aidl.cardreader.IFelicaListener;
import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IMemCardListener;

import java.util.Arrays;
import java.util.List;

/**
 * The reader's slots, as bits of a slot mask: the contact chip (IC), the magnetic stripe (MAG), the contactless field
 * (RF) and the SAM. The card is found at once in whichever of its slots is asked first (IC, RF, then MAG), so no
 * search is ever left pending.
 */
class CardReaderModule extends ICardReader.Stub {
    static final int IC = 1;
    static final int MAG = 2;
    static final int RF = 4;
    static final int SAM = 8;
    /** The type of the SLE4442 memory card in the reader. */
    private static final int SLE_XXX2 = 1;
    /** The SAM's ATR: direct convention, "SAM" as historical bytes. */
    private static final String SAM_ATR = "3B0353414D";

    private final Card card;
    /** The slots whose chip is powered. */
    private int powered;

    CardReaderModule(Card card) {
        this.card = card;
    }

    @Override
    public Bundle checkCardPresence(int cardslots) {
        Bundle presence = new Bundle();
        presence.putInt("cardslots", cardslots & (IC | RF | SAM));
        return presence;
    }

    @Override
    public void openCard(int cardslots, int timeout, ICardListener listener) throws RemoteException {
        int slot = detect(cardslots);
        if (slot == IC) {
            listener.onIcDetected(card.atr());
        } else if (slot == RF) {
            listener.onRfCardDetected(card.rf());
        } else if (slot == MAG) {
            listener.onMagCardDetected(swipe());
        } else {
            listener.onError(BAD_PARAM);
        }
    }

    @Override
    public void openEmvCard(int cardslots, int timeout, IEmvCardListener listener) throws RemoteException {
        int slot = detect(cardslots);
        if (slot == IC) {
            listener.onIcDetected(card.atr());
        } else if (slot == RF) {
            listener.onRfCardDetected(card.rf());
        } else if (slot == MAG) {
            listener.onMagCardDetected(swipe());
        } else {
            listener.onError(BAD_PARAM);
        }
    }

    /** The slot the card is found in, powered up when it is a chip; 0 when none of the asked slots holds it. */
    private int detect(int cardslots) {
        int slot = (cardslots & IC) != 0 ? IC : (cardslots & RF) != 0 ? RF : cardslots & MAG;
        powered |= slot & (IC | RF);
        return slot;
    }

    private IMagCardResponse swipe() {
        IMagCardResponse mag = new IMagCardResponse();
        card.swipe(mag);
        return mag;
    }

    @Override
    public void openFelica(int felicaslots, int systemCode, int requestCode, int timeout, IFelicaListener listener)
            throws RemoteException {
        byte[] answer = card.poll(systemCode, requestCode);
        if (answer == null) {
            listener.onError(FAILED);
        } else {
            listener.onSuccess((byte) 1, answer);
        }
    }

    @Override
    public void openMemoryCard(int cardTypeReq, int timeout, IMemCardListener listener) throws RemoteException {
        if (cardTypeReq == SLE_XXX2) {
            listener.onSuccess(SLE_XXX2, 0, HexUtils.toHex(MemCardModule.ATR));
        } else {
            listener.onError(FAILED);
        }
    }

    @Override
    public int cancelOperation() {
        // Searches end as soon as they start here, so there is never one to cancel.
        return 0;
    }

    @Override
    public int powerOff(int cardSlot) {
        if ((powered & cardSlot) == 0) {
            return BAD_STATE;
        }
        powered &= ~cardSlot;
        return 0;
    }

    /** useCardslot: the answer always comes from cardSlot here. */
    @Override
    public int sendApdu(int cardSlot, byte[] indata, int inlen, byte[] outData, int[] outDataLen, int useCardslot) {
        if (inlen < 0 || inlen > indata.length) {
            return BAD_PARAM;
        }
        byte[] answer = transmit(cardSlot, Arrays.copyOf(indata, inlen));
        if (answer == null) {
            return BAD_STATE;
        }
        if (answer.length > outData.length) {
            return BAD_PARAM;
        }
        System.arraycopy(answer, 0, outData, 0, answer.length);
        outDataLen[0] = answer.length;
        return 0;
    }

    @Override
    public int sendMultiApdu(int cardSlot, List<String> apdus, List<Bundle> responses) {
        for (String apdu : apdus) {
            if (apdu == null) {
                return BAD_PARAM;
            }
            byte[] answer;
            try {
                answer = transmit(cardSlot, PosService.bytes(apdu));
            } catch (NumberFormatException e) {
                return BAD_PARAM;
            }
            if (answer == null) {
                return BAD_STATE;
            }
            Bundle response = new Bundle();
            response.putInt("outlen", answer.length);
            response.putByteArray("outdata", answer);
            response.putInt("sw1", answer[answer.length - 2] & 0xFF);
            response.putInt("sw2", answer[answer.length - 1] & 0xFF);
            responses.add(response);
        }
        return 0;
    }

    /** The powered chip's answer in that one slot, null when the slot is not a powered chip. */
    private byte[] transmit(int cardSlot, byte[] apdu) {
        if (Integer.bitCount(cardSlot) != 1 || (powered & cardSlot) == 0) {
            return null;
        }
        return card.transmit(apdu, cardSlot != SAM);
    }

    @Override
    public int readMagCardAfterRfFail(IMagCardResponse data) {
        card.swipe(data);
        return 0;
    }

    @Override
    public int openPsamCard(int cardSlot, byte[] atr, int[] atrLen) {
        if (cardSlot != SAM) {
            return FAILED;
        }
        powered |= SAM;
        byte[] answer = PosService.bytes(SAM_ATR);
        System.arraycopy(answer, 0, atr, 0, answer.length);
        atrLen[0] = answer.length;
        return 0;
    }

    @Override
    public int felicaSendCmd(byte[] inData, int inLen, byte[] outData, int[] outLen) {
        if (inLen < 0 || inLen > inData.length) {
            return BAD_PARAM;
        }
        byte[] answer = card.felica(Arrays.copyOf(inData, inLen));
        if (answer == null) {
            return FAILED;
        }
        System.arraycopy(answer, 0, outData, 0, answer.length);
        outLen[0] = answer.length;
        return 0;
    }
}
