/*
 * Lazily created process-wide singleton that keeps the card-reader interface obtained from a
 * service manager. initialize must run before getICardReader returns anything but null, and
 * finalize drops the reference again.
 */
package com.jaltedex.smartpos.servicemanager;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.ICardReader;

public class JalteDexServiceManager {

    /**
     * Creation and return both happen under the class lock, so concurrent first calls still get
     * one instance.
     */
    public static JalteDexServiceManager getInstance() {
        synchronized (JalteDexServiceManager.class) {
            if (instance == null) {
                instance = new JalteDexServiceManager();
            }
            return instance;
        }
    }

    private static JalteDexServiceManager instance = null;

    private ICardReader iCardReader = null;

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        iCardReader = null;
    }

    public ICardReader getICardReader() {
        return iCardReader;
    }


    public void initialize(IServiceManager serviceManager) throws RemoteException {
        iCardReader = ICardReader.Stub.asInterface(serviceManager.getCardReader());
    }
}
