/*
 * Adapts the SDK's CardReader interface to the remote ICardReader service: each operation looks up
 * the reader binder, forwards the call, and converts AIDL types into SDK types. Synchronous calls
 * return an int status; any status other than 0 is returned at once, and only a 0 leads to service
 * output being copied into the caller's holder object. Open calls instead register a Stub whose
 * callbacks forward card events to the caller's listener. One instance is shared through
 * getInstance, and its APDU buffers make sendApdu calls run one after another on it.
 */
package com.jaltedex.smartpos.Impl;

import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.ICardListener;
import com.jaltedex.service.aidl.cardreader.ICardReader;
import com.jaltedex.service.aidl.cardreader.IEmvCardListener;
import com.jaltedex.service.aidl.cardreader.IFelicaListener;
import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IMemCardListener;
import com.jaltedex.service.aidl.cardreader.IRfCardResponse;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.cardreader.ApduResponse;
import com.jaltedex.smartpos.cardreader.CardListener;
import com.jaltedex.smartpos.cardreader.CardReader;
import com.jaltedex.smartpos.cardreader.EmvCardListener;
import com.jaltedex.smartpos.cardreader.MagCardResponse;
import com.jaltedex.smartpos.cardreader.ResponseData;
import com.jaltedex.smartpos.cardreader.RfCardResponse;
import com.jaltedex.smartpos.cardreader.felica.FelicaListener;
import com.jaltedex.smartpos.cardreader.mem.MemoryCardListener;
import com.jaltedex.smartpos.memorycard.MemoryCard;
import com.jaltedex.smartpos.mifareClassic.MifareClassic;
import com.jaltedex.smartpos.mifareUltralight.MifareUltralight;
import com.jaltedex.smartpos.mifareplus.MifarePlus;
import com.jaltedex.smartpos.servicemanager.JalteDexServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the card reader. Each call fetches the reader binder from the service manager and
 * returns or throws 7102 when either is missing. A RemoteException is printed; then the method
 * returns its default result, an open method passes -1 to its listener, and checkCardPresence
 * throws JalteDexException(-1).
 */
public class CardReaderImpl implements CardReader {

    /**
     * Scratch buffers shared by every sendApdu call, so those calls run one at a time; the service
     * fills outData and writes the valid length into outDataLen[0].
     */
    public byte[] outData = new byte[512];
    /**
     * Only element 0 is used; the single-element array carries the valid length back from the
     * service.
     */
    public int[] outDataLen = new int[1];
    /**
     * Created lazily by the first getInstance call and kept from then on.
     */
    private static CardReaderImpl instance;

    /**
     * Locks on the class object so two threads calling at once cannot both create an instance; the
     * return sits outside the lock and reads the field that has already been set.
     */
    public static CardReaderImpl getInstance() {
        synchronized (CardReaderImpl.class) {
            if (instance == null) {
                instance = new CardReaderImpl();
            }
        }
        return instance;
    }

    @Override
    public Bundle checkCardPresence(int cardslots) throws JalteDexException {
        // The empty Bundle is only a placeholder. A successful call replaces it with the service's
        // result, and a failure throws instead of returning it.
        Bundle outdata = new Bundle();
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                throw new JalteDexException(7102);
            }
            outdata = iCardReader.checkCardPresence(cardslots);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new JalteDexException(-1);
        }
        return outdata;
    }

    @Override
    public MemoryCard getMemoryCardHandler() {
        return MemoryCardImpl.getInstance();
    }

    @Override
    public MifareClassic getMifareClassicHandler() {
        return MifareClassicImpl.getInstance();
    }

    @Override
    public MifarePlus getMifarePlusHandler() {
        return MifarePlusImpl.getInstance();
    }

    @Override
    public MifareUltralight getMifareUltralightHandler() {
        return MifareUltralightImpl.getInstance();
    }

    @Override
    public void openCard(int cardslots, int timeout, final CardListener cardListener) throws JalteDexException {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                throw new JalteDexException(7102);
            }

            // The anonymous Stub is the Binder object the service calls back on. Each callback
            // forwards to cardListener, which must therefore stay usable after openCard returns.
            iCardReader.openCard(cardslots, timeout, new ICardListener.Stub() {
                @Override
                public void onError(int error) {
                    cardListener.onError(error);
                }

                @Override
                public void onIcDetected(String atr) {
                    cardListener.onIcDetected(atr);
                }

                @Override
                public void onMagCardDetected(IMagCardResponse iMagcardResponse) {
                    // Builds a new MagCardResponse for every detection, so each result the
                    // listener receives is its own object. The track standard and all three
                    // tracks, each with its status, are copied.
                    MagCardResponse outData = new MagCardResponse();
                    outData.setTrackStandard(iMagcardResponse.getTrackStandard());
                    outData.setTrack1Status(iMagcardResponse.getTrack1Status());
                    outData.setTrack1Data(iMagcardResponse.getTrack1Data());
                    outData.setTrack2Status(iMagcardResponse.getTrack2Status());
                    outData.setTrack2Data(iMagcardResponse.getTrack2Data());
                    outData.setTrack3Status(iMagcardResponse.getTrack3Status());
                    outData.setTrack3Data(iMagcardResponse.getTrack3Data());
                    cardListener.onMagCardDetected(outData);
                }

                @Override
                public void onRfCardDetected(IRfCardResponse iRfcardResponse) {
                    // Copies every RF field, including UID and subType, into a new RfCardResponse,
                    // because the listener takes the SDK type rather than the AIDL
                    // IRfCardResponse.
                    RfCardResponse outData = new RfCardResponse();
                    outData.setATQA(iRfcardResponse.getATQA());
                    outData.setATQB(iRfcardResponse.getATQB());
                    outData.setATS(iRfcardResponse.getATS());
                    outData.setATTRIBResp(iRfcardResponse.getATTRIBResp());
                    outData.setPUPI(iRfcardResponse.getPUPI());
                    outData.setSAK(iRfcardResponse.getSAK());
                    outData.setType(iRfcardResponse.getType());
                    outData.setUID(iRfcardResponse.getUID());
                    outData.setSubType(iRfcardResponse.getSubType());
                    cardListener.onRfCardDetected(outData);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // The exception itself is discarded. The listener therefore cannot tell a transport
            // failure from a reader error that also carries -1.
            cardListener.onError(-1);
        }

    }

    @Override
    public void openEmvCard(int cardslots, int timeout, final EmvCardListener emvCardListener) throws JalteDexException {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                throw new JalteDexException(7102);
            }
            // These two objects are captured by the stub and reused. Every mag or RF callback
            // overwrites the same instance and passes it again, so a listener that keeps a
            // reference from an earlier callback will see that object change on the next one.
            final RfCardResponse outRfCardResponse = new RfCardResponse();
            final MagCardResponse outMagCardResponse= new MagCardResponse();
            iCardReader.openEmvCard(cardslots, timeout, new IEmvCardListener.Stub() {
                @Override
                public void onError(int error) {
                    emvCardListener.onError(error);
                }

                @Override
                public void onIcDetected(String atr) {
                    emvCardListener.onIcDetected(atr);
                }

                @Override
                public void onMagCardDetected(IMagCardResponse iMagcardResponse) {
                    outMagCardResponse.setTrackStandard(iMagcardResponse.getTrackStandard());
                    outMagCardResponse.setTrack1Status(iMagcardResponse.getTrack1Status());
                    outMagCardResponse.setTrack1Data(iMagcardResponse.getTrack1Data());
                    outMagCardResponse.setTrack2Status(iMagcardResponse.getTrack2Status());
                    outMagCardResponse.setTrack2Data(iMagcardResponse.getTrack2Data());
                    outMagCardResponse.setTrack3Status(iMagcardResponse.getTrack3Status());
                    outMagCardResponse.setTrack3Data(iMagcardResponse.getTrack3Data());
                    emvCardListener.onMagCardDetected(outMagCardResponse);
                }

                @Override
                public void onRfCardDetected(IRfCardResponse iRfcardResponse) {
                    outRfCardResponse.setATQA(iRfcardResponse.getATQA());
                    outRfCardResponse.setATQB(iRfcardResponse.getATQB());
                    outRfCardResponse.setATS(iRfcardResponse.getATS());
                    outRfCardResponse.setATTRIBResp(iRfcardResponse.getATTRIBResp());
                    outRfCardResponse.setPUPI(iRfcardResponse.getPUPI());
                    outRfCardResponse.setSAK(iRfcardResponse.getSAK());
                    outRfCardResponse.setType(iRfcardResponse.getType());
                    outRfCardResponse.setUID(iRfcardResponse.getUID());
                    outRfCardResponse.setSubType(iRfcardResponse.getSubType());
                    emvCardListener.onRfCardDetected(outRfCardResponse);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            emvCardListener.onError(-1);
        }
    }

    @Override
    public void openFelica(int felicaslots, int systemCode, int requestCode, int timeout, final FelicaListener felicaListener) throws JalteDexException {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                throw new JalteDexException(7102);
            }

            iCardReader.openFelica(felicaslots, systemCode, requestCode, timeout, new IFelicaListener.Stub() {
                @Override
                public void onError(int error) {
                    felicaListener.onError(error);
                }

                @Override
                public void onSuccess(byte cardNum, byte[] data) {
                    felicaListener.onSuccess(cardNum, data);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            felicaListener.onError(-1);
        }
    }

    @Override
    public void openMemoryCard(int cardTypeReq, int timeout, final MemoryCardListener memoryCardListener) throws JalteDexException {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                throw new JalteDexException(7102);
            }

            iCardReader.openMemoryCard(cardTypeReq, timeout, new IMemCardListener.Stub() {
                @Override
                public void onError(int error) {
                    memoryCardListener.onError(error);
                }

                @Override
                public void onSuccess(int cardType, int cardID, String atr) {
                    memoryCardListener.onSuccess(cardType, cardID, atr);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            memoryCardListener.onError(-1);
        }
    }

    @Override
    public int cancelOperation() {
        // Starts at -1, so a RemoteException, which skips the assignment, makes the method return
        // -1. Otherwise the service's own code is returned unchanged; the other int methods below
        // follow the same pattern.
        int result = -1;
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }
            result = iCardReader.cancelOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int powerOff(int cardSlot) {
        int result = -1;
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }
            result = iCardReader.powerOff(cardSlot);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public synchronized int sendApdu(int cardSlot, byte[] indata, int inlen, int useCardslot, ApduResponse outdata) {
        int result = -1;
        try {
            ICardReader iCardReader = JalteDexServiceManager.getInstance().getICardReader();
            if (iCardReader == null) {
                // The returned value is ignored; the call only starts a bind when no binder is
                // held, so a later sendApdu can find the reader once the connection completes.
                JalteDexSdk.getServiceManager();
                return 7102;
            }
            // 判断入参
            if (outdata == null) {
                // This check comes after the reader lookup, so a missing service yields 7102 even
                // when outdata is null.
                return 7101;
            }
            // Sends the request with the shared 512-byte buffer and length slot. useCardslot goes
            // last in the service call, although it is the fourth parameter here.
            result = iCardReader.sendApdu(cardSlot, indata, inlen, outData, outDataLen, useCardslot);
            if (result != 0) {
                return result;
            }
            // Reached only when the service returns 0. outDataLen[0] tells setData how many bytes
            // at the start of the shared buffer are valid.
            outdata.setData(outData, outDataLen[0]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int sendMultiApdu(int cardSlot, List<byte[]> indata, List<ApduResponse> outdata) {
        int result = -1;
        List<String> inList = new ArrayList<String>();
        List<Bundle> outList = new ArrayList<Bundle>();

        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }

            // 判断入参
            if (outdata == null) {
                return 7101;
            }

            // Each command is hex encoded over its full length; for example, bytes 00 A4 04 00
            // become the string "00A40400".
            for (byte[] item : indata) {
                String elem = byte2HexStr(item, item.length);
                inList.add(elem);
            }

            // outList starts empty and is read after the call as the service's replies. When the
            // status is nonzero, nothing is added to outdata.
            result = iCardReader.sendMultiApdu(cardSlot, inList, outList);


            if (result != 0) {
                return result;
            }

            // Reads keys outlen, outdata, sw1 and sw2 from each Bundle. sw1 and sw2 travel as ints
            // and are cast to byte, so 0x90 arrives as 144 and becomes (byte)0x90, which is -112
            // as a signed Java byte.
            for (Bundle bundItem : outList) {
                ApduResponse item = new ApduResponse();
                item.setOutLen(bundItem.getInt("outlen"));
                item.setOutData(bundItem.getByteArray("outdata"));
                item.setSw1((byte) bundItem.getInt("sw1"));
                item.setSw2((byte) bundItem.getInt("sw2"));
                outdata.add(item);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int readMagCardAfterRfFail(MagCardResponse outData) {
        int result = -1;
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }
            IMagCardResponse inData = new IMagCardResponse();
            result = iCardReader.readMagCardAfterRfFail(inData);
            if (result != 0) {
                return result;
            } else {
                outData.setTrackStandard(inData.getTrackStandard());
                outData.setTrack1Status(inData.getTrack1Status());
                outData.setTrack1Data(inData.getTrack1Data());
                outData.setTrack2Status(inData.getTrack2Status());
                outData.setTrack2Data(inData.getTrack2Data());
                outData.setTrack3Status(inData.getTrack3Status());
                outData.setTrack3Data(inData.getTrack3Data());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int openPsamCard(int cardSlot, ResponseData outData) {
        int result = -1;

        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }
            // 判断入参
            if (outData == null) {
                return 7101;
            }

            byte[] outdata = new byte[32];
            int[] outdatalen = new int[1];
            result = iCardReader.openPsamCard(cardSlot, outdata, outdatalen);
            if (result != 0) {
                return result;
            } else {
                // Trimming makes the array length match the stored length; a reported length of
                // 13, for example, copies bytes 0 to 12 into a 13-byte array.
                byte[] temp = new byte[outdatalen[0]];
                System.arraycopy(outdata, 0, temp, 0, outdatalen[0]);
                outData.setOutData(temp);
                outData.setOutLen(outdatalen[0]);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int felicaSendCmd(byte[] inData, int inLen, ResponseData outData) {
        int result = -1;

        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            ICardReader iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
            if (iCardReader == null) {
                return 7102;
            }
            // 判断入参
            if (outData == null) {
                return 7101;
            }

            byte[] outdata = new byte[2048];
            int[] outdatalen = new int[1];
            result = iCardReader.felicaSendCmd(inData, inLen, outdata, outdatalen);
            if (result != 0) {
                return result;
            } else {
                byte[] temp = new byte[outdatalen[0]];
                // temp.length equals outdatalen[0], so outData holds exactly the reported reply
                // and nothing past it.
                System.arraycopy(outdata, 0, temp, 0, temp.length);
                outData.setOutData(temp);
                outData.setOutLen(outdatalen[0]);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes the first len bytes as two uppercase hex digits each, limiting len to the array
     * length. A null or empty array yields null rather than an empty string. Example: {0x0A,
     * (byte)0xFF} gives "0AFF".
     */
    private static String byte2HexStr(byte[] b, int len) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");

        if (b != null && b.length > 0) {
            if (len > b.length) {
                len = b.length;
            }

            for (int n = 0; n < len; n++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 before formatting,
                // so the sign-extended ffffff prefix never appears.
                stmp = Integer.toHexString(b[n] & 0xFF);
                // Integer.toHexString drops leading zeros, so a single-digit value such as 0x0A
                // ("a") gets a 0 prefix to keep two characters per byte.
                sb.append((stmp.length() == 1) ? "0" : "");
                sb.append(stmp.toUpperCase());
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
