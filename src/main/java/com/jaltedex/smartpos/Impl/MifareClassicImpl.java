/*
 * Adapts the SDK's MifareClassic interface to the card-reader service's IMifareClassic binder,
 * fetching the service manager and binder on each call. Every operation checks in the same order:
 * a missing manager or binder returns 7102, a negative sector or block index returns 7031, and
 * only then is the remote method called and its status returned. Most methods wrap the whole
 * sequence in one try, so a RemoteException from either the lookup or the operation returns -1.
 * readBlock instead throws and copies the received bytes into the caller's BytesTypeValue.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.IMifareClassic;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.bean.BytesTypeValue;
import com.jaltedex.smartpos.mifareClassic.MifareClassic;

public class MifareClassicImpl implements MifareClassic {
    private static MifareClassicImpl instance;
    private static IServiceManager iServiceManager;

    /**
     * Builds the single instance lazily under the class lock. The static manager reference is
     * reassigned on each call, while the operations below look the manager up themselves.
     */
    public static MifareClassicImpl getInstance() {
        synchronized (MifareClassicImpl.class) {
            if (instance == null)
                instance = new MifareClassicImpl();
            iServiceManager = JalteDexSdk.getServiceManager();
            return instance;
        }
    }

    @Override
    public int authenticateSectorWithKeyA(int sectorIndex, byte[] keyData) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            // AIDL asInterface returns null for a null binder, and the following check maps that
            // to 7102.
            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            // Only the lower bound is checked here; an index beyond the card's sectors is passed
            // on for the service to judge.
            if (sectorIndex < 0) {
                return 7031;
            }

            ret = iMfcard.authenticateSectorWithKeyA(sectorIndex, keyData);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int authenticateSectorWithKeyB(int sectorIndex, byte[] keyData) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            if (sectorIndex < 0) {
                return 7031;
            }

            // keyData is forwarded without a length or null check, the same as for key A.
            ret = iMfcard.authenticateSectorWithKeyB(sectorIndex, keyData);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int decrement(int valueBlockIndex, int decrement) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            // The index check happens after the binder lookup, so with no service a negative index
            // still yields 7102 rather than 7031. The decrement amount is forwarded as given,
            // including zero or negative values.
            if (valueBlockIndex < 0) {
                return 7031;
            }

            ret = iMfcard.decrement(valueBlockIndex, decrement);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int increment(int valueBlockIndex, int increment) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            if (valueBlockIndex < 0) {
                return 7031;
            }

            // The increment amount is forwarded unchanged; only valueBlockIndex is validated here.
            ret = iMfcard.increment(valueBlockIndex, increment);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike the other methods, readBlock reports failure by throwing: a JalteDexException carrying
     * 7102 or 7031, or a RemoteException wrapped in an unchecked RuntimeException. The return
     * value is the service status only when the call completes.
     */
    @Override
    public int readBlock(int index, BytesTypeValue outData) throws JalteDexException {
        IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
        if (null == mIserviceManager) {
            throw new JalteDexException(7102);
        }

        IMifareClassic iMfcard;
        try {
            iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
        } catch (RemoteException e) {
            // RemoteException is wrapped in an unchecked RuntimeException because it is not in
            // this method's throws clause.
            throw new RuntimeException(e);
        }

        if (iMfcard == null) {
            throw new JalteDexException(7102);
        }

        if (index < 0) {
            throw new JalteDexException(7031);
        }

        // The service writes up to 2048 bytes here and the byte count into realLen[0]. For
        // example, a reported count of 16 yields a 16-byte array in outData.
        byte[] buffer = new byte[2048];
        int ret;
        int[] realLen = new int[1];
        try {
            ret = iMfcard.readBlock(index, buffer, realLen);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        byte[] tmpData = new byte[realLen[0]];
        System.arraycopy(buffer, 0, tmpData, 0, realLen[0]);
        outData.setData(tmpData);
        // A nonzero service status is returned, not thrown, so callers must check it alongside
        // outData.
        return ret;
    }

    @Override
    public int restore(int index) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            if (index < 0) {
                return 7031;
            }

            // restore and transfer validate only index >= 0 and return the service status
            // directly.
            ret = iMfcard.restore(index);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int transfer(int index) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            if (index < 0) {
                return 7031;
            }

            ret = iMfcard.transfer(index);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int writeBlock(int index, byte[] blockData) {
        try {
            int ret;
            IServiceManager mIserviceManager = JalteDexSdk.getServiceManager();
            if (null == mIserviceManager) {
                return 7102;
            }

            IMifareClassic iMfcard = IMifareClassic.Stub.asInterface(mIserviceManager.getMifareClassic());
            if (iMfcard == null) {
                return 7102;
            }

            if (index < 0) {
                return 7031;
            }

            // blockData is passed with no length or null checks, so the service decides whether it
            // fits a block.
            ret = iMfcard.writeBlock(index, blockData);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
