/*
 * Forwards memory-card commands from the SDK's MemoryCard interface to the card-reader service's
 * IMemCard binder. Every operation follows the same sequence: fetch the service manager from
 * JalteDexSdk, get the IMemCard binder from it, call the matching remote method, and return its
 * int status unchanged. A missing manager or binder gives 7102, and a RemoteException during the
 * operation gives -1, so callers get codes instead of exceptions. The read-style methods receive
 * data into a 2048-byte scratch array plus a one-element length array, then copy exactly the
 * reported length into the caller's BytesTypeValue.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.IMemCard;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.bean.BytesTypeValue;
import com.jaltedex.smartpos.memorycard.MemoryCard;

public class MemoryCardImpl implements MemoryCard {

    private static MemoryCardImpl instance;
    private final String TAG = "MemoryCardImpl";
    private static IServiceManager iServiceManager;

    /**
     * Creates the shared instance lazily under the class lock, so concurrent first calls build
     * only one object. The static manager reference is reassigned on every call, even when the
     * instance already exists.
     */
    public static MemoryCardImpl getInstance() {
        synchronized (MemoryCardImpl.class) {
            if (instance == null) {
                instance = new MemoryCardImpl();
            }
            iServiceManager = JalteDexSdk.getServiceManager();
            return instance;
        }
    }

    @Override
    public int sleRawCmd(byte[] indata) {
        int ret = 0;
        // The manager is looked up afresh on each call instead of being read from the static
        // field, so every operation sees what JalteDexSdk currently returns.
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (iMemCard == null) {
            return 7102;
        }

        try {
            // ret starts at 0 only as a placeholder; it is always replaced by the service status
            // or by -1.
            ret = iMemCard.sleRawCmd(indata);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int sleRawCmdWithResp(byte[] indata, int expectedRespLen, BytesTypeValue outData) {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        // The service fills this scratch array and writes the byte count into actualRespLen[0].
        // The copy below relies on that count lying between 0 and 2048.
        byte[] buffer = new byte[2048];
        int[] actualRespLen = new int[1];
        try {
            ret = iMemCard.sleRawCmdWithResp(indata, expectedRespLen, buffer, actualRespLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        // Only the reported prefix is copied, so outData holds exactly the response bytes. If the
        // remote call threw, actualRespLen[0] is still 0, outData receives an empty array, and -1
        // is returned.
        byte[] tmpData = new byte[actualRespLen[0]];
        System.arraycopy(buffer, 0, tmpData, 0, actualRespLen[0]);
        outData.setData(tmpData);
        return ret;
    }

    @Override
    public int sleRead(int address, int length, BytesTypeValue outData) {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        // This uses the same buffer pattern as sleRawCmdWithResp, and length is forwarded without
        // any check here.
        byte[] buffer = new byte[2048];
        int[] realLen = new int[1];
        try {
            ret = iMemCard.sleRead(address, length, buffer, realLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        byte[] tmpData = new byte[realLen[0]];
        System.arraycopy(buffer, 0, tmpData, 0, realLen[0]);
        outData.setData(tmpData);
        return ret;
    }

    @Override
    public int sleReadWithProtect(int address, int length, BytesTypeValue outData) throws JalteDexException {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        byte[] buffer = new byte[2048];
        int[] realLen = new int[1];
        try {
            ret = iMemCard.sleReadWithProtect(address, length, buffer, realLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        // For example, if the service reports realLen[0] = 4, tmpData becomes a new 4-byte array
        // holding buffer[0..3].
        byte[] tmpData = new byte[realLen[0]];
        System.arraycopy(buffer, 0, tmpData, 0, realLen[0]);
        outData.setData(tmpData);
        return ret;
    }

    @Override
    public int sleVerifyPSC(byte[] PSCData) {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        // Only 2- or 3-byte PSC values reach the service; any other length returns 2 without a
        // remote call. This check runs after the binder lookup, so a missing service still returns
        // 7102 first, and a null PSCData throws NullPointerException here.
        if (PSCData.length < 2 || PSCData.length > 3) {
            return 2;
        }

        try {
            ret = iMemCard.sleVerifyPSC(PSCData);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int sleWrite(int address, byte[] data, int cnt) {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        try {
            // address, data and cnt go to the service unvalidated, so range checking is left to
            // the remote side.
            ret = iMemCard.sleWrite(address, data, cnt);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int sleWriteWithProtect(int addres, byte[] data, int cnt) {
        int ret = 0;
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            return 7102;
        }

        IMemCard iMemCard = null;
        try {
            iMemCard = IMemCard.Stub.asInterface(mIserviceManager.getMemCard());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (iMemCard == null) {
            return 7102;
        }

        try {
            ret = iMemCard.sleWriteWithProtect(addres, data, cnt);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
}
