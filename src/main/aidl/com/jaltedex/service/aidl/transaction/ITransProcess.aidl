package com.jaltedex.service.aidl.transaction;

import android.os.Bundle;
import com.jaltedex.service.aidl.transaction.IEmvCardLogListener;
import com.jaltedex.service.aidl.transaction.ITransOption;
import com.jaltedex.service.aidl.transaction.ITransProcessListener;

interface ITransProcess {
    int startTransaction(in ITransOption option, String data, ITransProcessListener listener);
    int continueTransaction(String data, ITransProcessListener listener);
    int endTransaction();
    int setInteractionPoints(in byte[] interactionPoints, int length);
    String getTlv(String tags);
    int setTlv(String tlvString);
    String getTransDiagInfo();
    int setParamSetIdentifier(String identifier);
    int addParameters(int type, in List<String> parameters);
    int deleteParameters(int type, String paramTlvList);
    int deleteAllParameters(int type);
    int getParameters(int type, out List<String> parameters);
    int setKernelVersion(in Bundle kernelVersionInfo);
    void getEmvCardLog(int timeout, IEmvCardLogListener listener);
}
