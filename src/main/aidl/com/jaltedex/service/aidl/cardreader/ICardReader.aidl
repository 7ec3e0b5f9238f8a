package com.jaltedex.service.aidl.cardreader;

import android.os.Bundle;
import com.jaltedex.service.aidl.cardreader.ICardListener;
import com.jaltedex.service.aidl.cardreader.IEmvCardListener;
import com.jaltedex.service.aidl.cardreader.IFelicaListener;
import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.cardreader.IMemCardListener;

interface ICardReader {
    Bundle checkCardPresence(int cardslots);
    void openCard(int cardslots, int timeout, ICardListener listener);
    void openEmvCard(int cardslots, int timeout, IEmvCardListener listener);
    void openFelica(int felicaslots, int systemCode, int requestCode, int timeout, IFelicaListener listener);
    void openMemoryCard(int cardTypeReq, int timeout, IMemCardListener listener);
    int cancelOperation();
    int powerOff(int cardSlot);
    int sendApdu(int cardSlot, in byte[] indata, int inlen, out byte[] outData, out int[] outDataLen, int useCardslot);
    int sendMultiApdu(int cardSlot, in List<String> apdus, out List<Bundle> responses);
    int readMagCardAfterRfFail(out IMagCardResponse data);
    int openPsamCard(int cardSlot, out byte[] atr, out int[] atrLen);
    int felicaSendCmd(in byte[] inData, int inLen, out byte[] outData, out int[] outLen);
}
