// Stand-in for the device's EMV transaction process (device): runs a transaction with the test card and keeps the
// TLVs, parameters and kernel versions it is given.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import app.codec.HexUtils;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.transaction.IEmvCardLogListener;
import com.jaltedex.service.aidl.transaction.ITransOption;
import com.jaltedex.service.aidl.transaction.ITransProcess;
import com.jaltedex.service.aidl.transaction.ITransProcessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A transaction reads the card (application 4F, PAN 5A, expiry 5F24), asks for the PIN (telling the tries left)
 * unless told to skip it, and goes online when forced to or when the amount 9F02 is above the floor limit 9F1B;
 * otherwise it is approved offline. Continuing it with the issuer's answer approves it on authorisation response
 * code 8A "00". An approved transaction is logged on the card. TLVs are kept as hex strings by tag.
 */
class TransProcessModule extends ITransProcess.Stub {
    private static final int APPROVED = 0;
    private static final int DECLINED = 1;
    private static final int ONLINE_REQUEST = 2;
    /** The tags of a card log record: amount, currency, date and transaction type. */
    private static final String LOG_TAGS = "9F025F2A9A9C";
    /** The issuer's answer to a transaction: response code, authorisation code, authentication data, scripts. */
    private static final List<String> ISSUER_TAGS = List.of("8A", "89", "91", "71", "72");

    private final Card card;
    private final Map<String, String> tlvs = new LinkedHashMap<>();
    private final Map<Integer, List<String>> parameters = new HashMap<>();
    final Bundle kernelVersions = new Bundle();
    private String paramSetIdentifier;
    private byte[] interactionPoints = new byte[0];
    private boolean running;
    private int lastResult = -1;

    TransProcessModule(Card card) {
        this.card = card;
    }

    @Override
    public int startTransaction(ITransOption option, String data, ITransProcessListener listener)
            throws RemoteException {
        Map<String, String> given = parse(data);
        if (running) {
            return BAD_STATE;
        }
        if (given == null) {
            return BAD_PARAM;
        }
        tlvs.keySet().removeAll(ISSUER_TAGS);
        tlvs.putAll(given);
        long amount;
        long floorLimit;
        try {
            amount = Long.parseLong(tlvs.getOrDefault("9F02", "0"));
            floorLimit = Long.parseLong(tlvs.getOrDefault("9F1B", "0"), 16);
        } catch (NumberFormatException e) {
            return BAD_PARAM;
        }
        running = true;
        if (!option.waitCardBeforeTransaction) {
            listener.onWaitCard();
        }
        tlvs.put("4F", HexUtils.toHex(Card.AID));
        tlvs.put("5A", card.pan);
        tlvs.put("5F24", card.expiry + "31");
        if ((option.cardType & CardReaderModule.RF) != 0) {
            listener.onNfcCardReadingCompleted(0);
        }
        if (!option.skipPinVerification) {
            listener.onInputPin(Card.PIN_TRIES);
        }
        finish(option.forceOnline || amount > floorLimit ? ONLINE_REQUEST : APPROVED, listener);
        return 0;
    }

    @Override
    public int continueTransaction(String data, ITransProcessListener listener) throws RemoteException {
        Map<String, String> given = parse(data);
        if (!running) {
            return BAD_STATE;
        }
        if (given == null) {
            return BAD_PARAM;
        }
        tlvs.putAll(given);
        finish("3030".equals(tlvs.get("8A")) ? APPROVED : DECLINED, listener);
        return 0;
    }

    private void finish(int result, ITransProcessListener listener) throws RemoteException {
        lastResult = result;
        if (result == APPROVED) {
            card.log.add(getTlv(LOG_TAGS));
        }
        listener.onTransReturn(result, 0, 0);
    }

    @Override
    public int endTransaction() {
        running = false;
        return 0;
    }

    @Override
    public int setInteractionPoints(byte[] interactionPoints, int length) {
        if (length < 0 || length > interactionPoints.length) {
            return BAD_PARAM;
        }
        this.interactionPoints = Arrays.copyOf(interactionPoints, length);
        return 0;
    }

    /** The kept TLVs of the tags listed (one after another, as hex), in that order. */
    @Override
    public String getTlv(String tags) {
        StringBuilder out = new StringBuilder();
        try {
            for (int i = 0; i < tags.length(); ) {
                int end = tagEnd(tags, i);
                String tag = tags.substring(i, end).toUpperCase();
                if (tlvs.containsKey(tag)) {
                    out.append(tlv(tag, tlvs.get(tag)));
                }
                i = end;
            }
        } catch (RuntimeException e) {
            return "";
        }
        return out.toString();
    }

    @Override
    public int setTlv(String tlvString) {
        Map<String, String> given = parse(tlvString);
        if (given == null) {
            return BAD_PARAM;
        }
        tlvs.putAll(given);
        return 0;
    }

    @Override
    public String getTransDiagInfo() {
        return "paramSet=" + paramSetIdentifier + ";running=" + running + ";lastResult=" + lastResult + ";tags="
                + String.join(",", tlvs.keySet());
    }

    @Override
    public int setParamSetIdentifier(String identifier) {
        if (identifier == null || identifier.isEmpty()) {
            return BAD_PARAM;
        }
        paramSetIdentifier = identifier;
        return 0;
    }

    /** Each parameter set is one TLV string. */
    @Override
    public int addParameters(int type, List<String> parameters) {
        for (String parameter : parameters) {
            if (parameter == null || parse(parameter) == null) {
                return BAD_PARAM;
            }
        }
        this.parameters.computeIfAbsent(type, t -> new ArrayList<>()).addAll(parameters);
        return 0;
    }

    /** Deletes the parameter sets that hold the TLVs given (an application's AID, say). */
    @Override
    public int deleteParameters(int type, String paramTlvList) {
        List<String> kept = parameters.get(type);
        return kept != null && kept.removeIf(parameter -> parameter.contains(paramTlvList)) ? 0 : FAILED;
    }

    @Override
    public int deleteAllParameters(int type) {
        parameters.remove(type);
        return 0;
    }

    @Override
    public int getParameters(int type, List<String> parameters) {
        parameters.addAll(this.parameters.getOrDefault(type, new ArrayList<>()));
        return 0;
    }

    @Override
    public int setKernelVersion(Bundle kernelVersionInfo) {
        kernelVersions.putAll(kernelVersionInfo);
        return 0;
    }

    @Override
    public void getEmvCardLog(int timeout, IEmvCardLogListener listener) throws RemoteException {
        listener.onEmvCardLog(new ArrayList<>(card.log));
    }

    /** Tag to value of a TLV string, in order; null when it is not TLV. */
    private static Map<String, String> parse(String hex) {
        Map<String, String> values = new LinkedHashMap<>();
        try {
            for (int i = 0; i < hex.length(); ) {
                int end = tagEnd(hex, i);
                String tag = hex.substring(i, end).toUpperCase();
                int length = Integer.parseInt(hex.substring(end, end + 2), 16);
                i = end + 2;
                if (length > 0x7F) {
                    int count = length & 0x7F;
                    length = Integer.parseInt(hex.substring(i, i + 2 * count), 16);
                    i += 2 * count;
                }
                values.put(tag, hex.substring(i, i + 2 * length).toUpperCase());
                i += 2 * length;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    /** Where the tag starting at i ends: bits 1-5 all set mean more tag bytes follow, each but the last with bit 8. */
    private static int tagEnd(String hex, int i) {
        int b = Integer.parseInt(hex.substring(i, i + 2), 16);
        int end = i + 2;
        if ((b & 0x1F) == 0x1F) {
            do {
                b = Integer.parseInt(hex.substring(end, end + 2), 16);
                end += 2;
            } while ((b & 0x80) != 0);
        }
        return end;
    }

    private static String tlv(String tag, String value) {
        int length = value.length() / 2;
        return tag + (length < 0x80 ? String.format("%02X", length) : String.format("81%02X", length)) + value;
    }
}
