/*
 * Gives callers page reads, raw command exchange and page writes on a Mifare Ultralight card,
 * backed by the card-reader service's binder. Each operation resolves the binder through
 * JalteDexSdk and throws JalteDexException(7102) when the service manager or binder is missing. It
 * then makes the remote call and returns the service's int status unchanged. Reads and transceives
 * pass a fixed-size output buffer plus a one-element length array. Only when the status is 0 do
 * they copy that many bytes into the caller's BytesTypeValue.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.IMifareUltralight;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.bean.BytesTypeValue;
import com.jaltedex.smartpos.mifareUltralight.MifareUltralight;

import java.util.Arrays;

/**
 * Each operation fetches the service manager and the card-reader binder again on every call.
 * Binder failures surface as an unchecked RuntimeException, not as JalteDexException.
 */
public class MifareUltralightImpl implements MifareUltralight
{
    /**
     * Single shared instance, created lazily by getInstance under the class lock.
     */
    private static MifareUltralightImpl instance;
    private static IServiceManager iServiceManager;

    /**
     * Creation and the service-manager refresh run under one lock. Every call re-reads
     * JalteDexSdk's manager, even when the instance already exists.
     */
    public static MifareUltralightImpl getInstance()
    {
        synchronized(MifareUltralightImpl.class)
        {
            if (instance == null)
            {
                instance = new MifareUltralightImpl();
            }
            iServiceManager = JalteDexSdk.getServiceManager();
            return instance;
        }
    }

    @Override
    public int readPages(int blockNumber, BytesTypeValue pageData) throws JalteDexException
    {
        IServiceManager serviceManager = JalteDexSdk.getServiceManager();
        if (serviceManager == null)
        {
            // The same code 7102 is thrown here and when the binder lookup yields null, so a
            // caller cannot tell the two cases apart from the code alone.
            throw new JalteDexException(7102);
        }
        IMifareUltralight iMifareUltralight = null;
        try
        {
            // The AIDL Stub.asInterface returns null for a null binder, which the check below
            // turns into JalteDexException(7102).
            iMifareUltralight = IMifareUltralight.Stub.asInterface(serviceManager.getMifareUltralight());
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        if (iMifareUltralight == null)
        {
            throw new JalteDexException(7102);
        }

        // The service fills dataTmp and reports the valid byte count in len[0]; a one-element
        // array is how the remote call hands back an int.
        byte[] dataTmp = new byte[1024];
        int[] len = new int[1];
        int retVal = 0;
        try
        {
            retVal = iMifareUltralight.readPages(blockNumber, dataTmp, len);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        // On a nonzero status pageData is left untouched, so callers must check the return value
        // first. For example, status 0 with len[0] = 16 stores a 16-byte array.
        if (retVal == 0)
        {
            pageData.setData(Arrays.copyOf(dataTmp, len[0]));
        }

        return retVal;
    }

    @Override
    public int transceive(byte[] sendData, BytesTypeValue recvData) throws JalteDexException
    {
        IServiceManager serviceManager = JalteDexSdk.getServiceManager();
        if (serviceManager == null)
        {
            throw new JalteDexException(7102);
        }
        IMifareUltralight iMifareUltralight = null;
        try
        {
            iMifareUltralight = IMifareUltralight.Stub.asInterface(serviceManager.getMifareUltralight());
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        if (iMifareUltralight == null)
        {
            throw new JalteDexException(7102);
        }

        // Same out-parameter scheme as readPages, with a 2048-byte buffer. If responseLen[0] is 4,
        // recvData gets a 4-byte array.
        byte[] response = new byte[2048];
        int[] responseLen = new int[1];
        int retVal = 0;
        try
        {
            retVal = iMifareUltralight.transceive(sendData, response, responseLen);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        if (retVal == 0)
        {
            recvData.setData(Arrays.copyOf(response, responseLen[0]));
        }

        return retVal;
    }

    @Override
    public int writePage(int blockNumber, byte[] pageData) throws JalteDexException
    {
        IServiceManager serviceManager = JalteDexSdk.getServiceManager();
        if (serviceManager == null)
        {
            throw new JalteDexException(7102);
        }
        IMifareUltralight iMifareUltralight = null;
        try
        {
            iMifareUltralight = IMifareUltralight.Stub.asInterface(serviceManager.getMifareUltralight());
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        if (iMifareUltralight == null)
        {
            throw new JalteDexException(7102);
        }
        try
        {
            // The status comes straight from the service; pageData's length is not checked
            // locally.
            return iMifareUltralight.writePage(blockNumber, pageData);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
    }
}
