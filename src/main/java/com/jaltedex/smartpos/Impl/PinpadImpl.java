/*
 * Maps the SDK's PIN pad API onto the remote IPinpad service: synchronous PIN-block retrieval and
 * asynchronous PIN entry. Every method reuses a shared static service manager, filling it lazily
 * if null, then resolves the pinpad binder before calling the service. For PIN entry, each
 * PinOption field is copied into a service-side IPinOption. An optional touch-key layout is copied
 * into IPinpadRegion/IKeyRegion objects, and the caller's listener is wrapped in a binder stub
 * that forwards every callback. getPinBlock reports failures as return codes, while the entry
 * methods throw JalteDexException(7102) when no service is available and deliver results later
 * through the listener.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.pinpad.IKeyRegion;
import com.jaltedex.service.aidl.pinpad.IPinInputListener;
import com.jaltedex.service.aidl.pinpad.IPinOption;
import com.jaltedex.service.aidl.pinpad.IPinpad;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.pinpad.PinInputListener;
import com.jaltedex.smartpos.pinpad.PinOption;
import com.jaltedex.smartpos.pinpad.Pinpad;
import com.jaltedex.smartpos.pinpad.PinpadRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MifareUltralightImpl, this class reuses the service manager cached by getInstance and
 * retries the lookup only when it is null. RemoteException is printed instead of rethrown: getPinBlock
 * returns -1, and PIN input reports -1 to its listener's onPinResult.
 */
public class PinpadImpl implements Pinpad
{
    /**
     * Single shared instance, created lazily by getInstance under the class lock.
     */
    private static PinpadImpl instance;
    /**
     * Shared by every call and thread. It is set by getInstance and otherwise only filled in when
     * null, so once a manager is cached it is reused without being fetched again.
     */
    private static IServiceManager iServiceManager;
    /**
     * Each call refreshes the cached service manager from JalteDexSdk, even when the instance
     * already exists.
     */
    public static PinpadImpl getInstance()
    {
        synchronized(PinpadImpl.class)
        {
            if (instance == null)
            {
                instance = new PinpadImpl();
            }
            iServiceManager = JalteDexSdk.getServiceManager();
            return instance;
        }
    }
    /**
     * pinBlock and pinBlockLen are caller-allocated out-parameters that the service fills; the
     * return value is the service status or a local error code.
     */
    @Override
    public int getPinBlock(int keyIndex, int keyAlg, int workingKeyAlg, int expPinLen, String accountNo, byte[] extendInputData, int extendInputDataLen,
                           byte[] pinBlock, int[] pinBlockLen)
    {
        try
        {
            // Retries the lookup once in case the SDK's service manager was not ready when
            // getInstance ran.
            if (iServiceManager == null)
            {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager == null)
            {
                // Returned rather than thrown because this method declares no checked exception.
                return 7102;
            }
            IPinpad iPinpad = IPinpad.Stub.asInterface(iServiceManager.getPinpad());
            if (iPinpad == null)
            {
                return 7102;
            }
            // Both out-parameters are required, and a null in either gives 7101 without any
            // service call. The service checks run first, so with no service and null arrays the
            // result is 7102, not 7101.
            if(null!=pinBlock && null!=pinBlockLen){
                return iPinpad.getPinBlock(keyIndex,keyAlg,workingKeyAlg,expPinLen,0,accountNo,extendInputData,extendInputDataLen,pinBlock,pinBlockLen);
            }else{
                return 7101;
            }

        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        // Reached only after a RemoteException was caught above.
        return -1;
    }
    @Override
    public void startPinInput(int keyIndex, PinOption option, final PinpadRegion pinpadRegionInfo, final PinInputListener listener) throws JalteDexException
    {
        try
        {
            // Same lazy retry as getPinBlock, but failure is reported by throwing instead of a
            // return code.
            if (iServiceManager == null)
            {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager == null)
            {
                throw new JalteDexException(7102);
            }
            IPinpad iPinpad = IPinpad.Stub.asInterface(iServiceManager.getPinpad());
            if (iPinpad == null)
            {
                throw new JalteDexException(7102);
            }
            // option must be non-null, since its getters are called directly. Any new PinOption
            // field needs a line here and in startPinInputFromKbd, or it never reaches the
            // service.
            IPinOption iPinOption = new IPinOption();
            iPinOption.setBeepWhenPressKey(option.isBeepWhenPressKey());
            iPinOption.setConsiderCancelAsBypass(option.isConsiderCancelAsBypass());
            iPinOption.setConsiderClearKeyAsCancel(option.getConsiderClearKeyAsCancel());
            iPinOption.setConsiderTimeoutAsBypass(option.isConsiderTimeoutAsBypass());
            iPinOption.setMaxPinLength(option.getMaxPinLength());
            iPinOption.setMaxWaitingSeconds(option.getMaxWaitingSeconds());
            iPinOption.setOptBehaviorOfBackspace(option.getOptBehaviorOfBackspace());
            iPinOption.setOptPinLenGreaterThanMaxLen(option.getOptPinLenGreaterThanMaxLen());
            iPinOption.setOptPinLenLessThanMinLen(option.getOptPinLenLessThanMinLen());
            iPinOption.setOptZeroPinLen(option.getOptZeroPinLen());
            iPinOption.setPinCacheSeconds(option.getPinCacheSeconds());
            iPinOption.setRandomKeyPad(option.isRandomKeyPad());
            iPinOption.setMinPinLength(option.getMinPinLength());
            IPinpadRegion iPinpadRegion = null;
            // With no region info, null is passed as the region argument to the service.
            if(null != pinpadRegionInfo){
                iPinpadRegion = new IPinpadRegion();
                List<IKeyRegion> iKeyRegionFuncKeyList = new ArrayList<>();
                List<IKeyRegion> iKeyRegionNumKeyList = new ArrayList<>();

                // getKeyboardRegion must be non-null. Each key region is copied field by field:
                // left, top, right, bottom and key region type.
                iPinpadRegion.setKeyboardRegion(new IKeyRegion(pinpadRegionInfo.getKeyboardRegion().getLeft(),pinpadRegionInfo.getKeyboardRegion().getTop(),
                        pinpadRegionInfo.getKeyboardRegion().getRight(),pinpadRegionInfo.getKeyboardRegion().getBottom(),pinpadRegionInfo.getKeyboardRegion().getKeyRegionType()));
                // Function-key regions of any count are copied in list order; an empty list yields
                // an empty list.
                for(int i=0;i<pinpadRegionInfo.getFuncKeyList().size();i++){
                    iKeyRegionFuncKeyList.add(new IKeyRegion(pinpadRegionInfo.getFuncKeyList().get(i).getLeft(),pinpadRegionInfo.getFuncKeyList().get(i).getTop(),
                            pinpadRegionInfo.getFuncKeyList().get(i).getRight(),pinpadRegionInfo.getFuncKeyList().get(i).getBottom(),pinpadRegionInfo.getFuncKeyList().get(i).getKeyRegionType()));
                }
                iPinpadRegion.setFuncKeyList(iKeyRegionFuncKeyList);
                // Exactly ten numeric-key regions are read, indices 0 to 9. A list shorter than
                // ten throws IndexOutOfBoundsException, and entries past index 9 are not copied.
                for(int j=0;j<10;j++){
                    iKeyRegionNumKeyList.add(new IKeyRegion(pinpadRegionInfo.getNumKeyList().get(j).getLeft(),pinpadRegionInfo.getNumKeyList().get(j).getTop(),
                            pinpadRegionInfo.getNumKeyList().get(j).getRight(),pinpadRegionInfo.getNumKeyList().get(j).getBottom(),pinpadRegionInfo.getNumKeyList().get(j).getKeyRegionType()));
                }
                iPinpadRegion.setNumKeyList(iKeyRegionNumKeyList);
            }

            // The listener is dereferenced in every callback, so it must be non-null. Incoming
            // binder calls run on a binder thread, not the caller's thread. If the service call
            // throws RemoteException, the listener gets onPinResult(-1, 0) at once.
            iPinpad.startPinInput(keyIndex, iPinOption, iPinpadRegion,new IPinInputListener.Stub()
            {
                @Override
                public void onKeyEvent(int elapsedTime, int keyCode) throws RemoteException
                {
                    // Key events are forwarded unchanged to the caller's listener.
                    listener.onKeyEvent(elapsedTime,keyCode);
                }

                @Override
                public void onPinResult(int retCode, int pinLength) throws RemoteException
                {
                    // The final result code and PIN length come through here once entry ends.
                    listener.onPinResult(retCode,pinLength);
                }

                @Override
                public void onStartPinInput(String resultData) throws RemoteException {
                    listener.onStartPinInput(resultData);
                }
            });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            // Only a RemoteException lands here. JalteDexException and runtime errors such as a
            // null option propagate to the caller without any listener callback.
            listener.onPinResult(-1, 0);
        }
    }
    /**
     * Same checks and option mapping as startPinInput, but no key region is sent to the service. A
     * RemoteException likewise ends with onPinResult(-1, 0).
     */
    @Override
    public void startPinInputFromKbd(int keyIndex, PinOption option, final PinInputListener listener) throws JalteDexException
    {
        try
        {
            if (iServiceManager == null)
            {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (iServiceManager == null)
            {
                throw new JalteDexException(7102);
            }
            IPinpad iPinpad = IPinpad.Stub.asInterface(iServiceManager.getPinpad());
            if (iPinpad == null)
            {
                throw new JalteDexException(7102);
            }
            IPinOption iPinOption = new IPinOption();
            iPinOption.setBeepWhenPressKey(option.isBeepWhenPressKey());
            iPinOption.setConsiderCancelAsBypass(option.isConsiderCancelAsBypass());
            iPinOption.setConsiderClearKeyAsCancel(option.getConsiderClearKeyAsCancel());
            iPinOption.setConsiderTimeoutAsBypass(option.isConsiderTimeoutAsBypass());
            iPinOption.setMaxPinLength(option.getMaxPinLength());
            iPinOption.setMaxWaitingSeconds(option.getMaxWaitingSeconds());
            iPinOption.setOptBehaviorOfBackspace(option.getOptBehaviorOfBackspace());
            iPinOption.setOptPinLenGreaterThanMaxLen(option.getOptPinLenGreaterThanMaxLen());
            iPinOption.setOptPinLenLessThanMinLen(option.getOptPinLenLessThanMinLen());
            iPinOption.setOptZeroPinLen(option.getOptZeroPinLen());
            iPinOption.setPinCacheSeconds(option.getPinCacheSeconds());
            iPinOption.setRandomKeyPad(option.isRandomKeyPad());
            iPinOption.setMinPinLength(option.getMinPinLength());
            // A new wrapper stub is created on each call, so every entry session has its own
            // callback object forwarding to the given listener.
            iPinpad.startPinInputFromKbd(keyIndex, iPinOption,new IPinInputListener.Stub()
            {
                @Override
                public void onKeyEvent(int elapsedTime, int keyCode) throws RemoteException
                {
                    listener.onKeyEvent(elapsedTime,keyCode);
                }

                @Override
                public void onPinResult(int retCode, int pinLength) throws RemoteException
                {
                    listener.onPinResult(retCode,pinLength);
                }

                @Override
                public void onStartPinInput(String resultData) throws RemoteException {
                    listener.onStartPinInput(resultData);
                }
            });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            // The failure is reported through the listener with a zero PIN length rather than
            // thrown, matching startPinInput.
            listener.onPinResult(-1, 0);
        }
    }
}
