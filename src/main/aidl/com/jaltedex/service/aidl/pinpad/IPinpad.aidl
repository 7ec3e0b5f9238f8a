package com.jaltedex.service.aidl.pinpad;

import com.jaltedex.service.aidl.pinpad.IPinInputListener;
import com.jaltedex.service.aidl.pinpad.IPinOption;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;

interface IPinpad {
    int getPinBlock(int keyIndex, int keyAlg, int workingKeyAlg, int expPinLen, int reserved, String accountNo, in byte[] extendInputData, int extendInputDataLen, out byte[] pinBlock, out int[] pinBlockLen);
    void startPinInput(int keyIndex, in IPinOption option, in IPinpadRegion region, IPinInputListener listener);
    void startPinInputFromKbd(int keyIndex, in IPinOption option, IPinInputListener listener);
}
