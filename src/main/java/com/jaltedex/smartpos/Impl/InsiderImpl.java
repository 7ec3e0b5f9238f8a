/*
 * Bridges the SDK's Insider interface to a remote IInsider service covering device keys, flash
 * access, logging, keyboard backlight, magnetic stripe reading and PIN entry. Every method fetches
 * the service manager from JalteDexSdk and asks it for an IInsider binder for the given host
 * package, so no binder is cached and each call sees the service's current availability. Results
 * follow one convention: 7101 for a null package-name argument, 7102 when the service manager or
 * binder is missing, -1 after a remote failure, and otherwise the service's own return code.
 * Buffers and array holders go to the service as the caller supplied them, while wrapper results
 * such as SecurityStatus, BacklightResponse, FeatureResponse and MagCardResponse are filled from
 * AIDL types. Callers obtain the shared object through getInstance.
 */
package com.jaltedex.smartpos.Impl;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.cardreader.IMagCardResponse;
import com.jaltedex.service.aidl.insider.IBacklightResponse;
import com.jaltedex.service.aidl.insider.IInsider;
import com.jaltedex.service.aidl.insider.IPasswordInputListener;
import com.jaltedex.service.aidl.insider.ISecurityStatus;
import com.jaltedex.service.aidl.keymanager.ICipherKeyInfo;
import com.jaltedex.service.aidl.keymanager.IPlainKeyInfo;
import com.jaltedex.service.aidl.pinpad.IKeyRegion;
import com.jaltedex.service.aidl.pinpad.IPinpadRegion;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.bean.BacklightResponse;
import com.jaltedex.smartpos.cardreader.MagCardResponse;
import com.jaltedex.smartpos.insider.FeatureResponse;
import com.jaltedex.smartpos.insider.Insider;
import com.jaltedex.smartpos.insider.SecurityStatus;
import com.jaltedex.smartpos.pinpad.PinpadRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * No method reads instance fields, so the shared instance carries no per-caller data and each call
 * stands alone.
 */
public class InsiderImpl implements Insider {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static InsiderImpl instance;
    /**
     * Refreshed from JalteDexSdk on each getInstance call, so it holds the manager that was
     * current at the last such call.
     */
    private static IServiceManager iServiceManager;
    /**
     * Log tag used by checkSecurityStatus when a remote call fails.
     */
    private static final String TAG = "InsiderImpl";

    /**
     * Holding the class monitor makes concurrent first calls receive the same object, and the
     * static manager refresh happens under the same lock.
     */
    public static InsiderImpl getInstance() {
        synchronized (InsiderImpl.class) {
            if (instance == null) {
                instance = new InsiderImpl();
            }
            // Runs on every call, not just the first, so a manager that became available after the
            // instance was created is still picked up.
            iServiceManager = JalteDexSdk.getServiceManager();
        }
        return instance;
    }

    /**
     * Asks the service whether a key at keyIndex exists for pkgName. The null check on pkgName
     * comes before any service lookup, so a null name yields 7101 even when the service is down;
     * hostPkg is not checked and goes straight to getInsider.
     */
    @Override
    public int checkKeyExist(String hostPkg, String pkgName, int keyIndex) {
        if (pkgName == null) {
            return 7101;
        }
        // The try also covers getInsider, so a RemoteException while fetching the binder also ends
        // in -1, not 7102.
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            // asInterface returns null for a null binder, which is how a missing Insider for this
            // host becomes 7102 on the next line.
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.checkKeyExist(pkgName, keyIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Converts the service's ISecurityStatus into the SDK's SecurityStatus. There are three
     * outcomes: errCode 7102 when the service is unreachable, null when the service returns no
     * status, and otherwise a new object whose fields all come from the service.
     */
    @Override
    public SecurityStatus checkSecurityStatus(String hostPkg) {
        // On a RemoteException this default object is returned with errCode -1.
        SecurityStatus securityStatus = new SecurityStatus();
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null){
                securityStatus.errCode = 7102;
                return securityStatus;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                securityStatus.errCode = 7102;
                return securityStatus;
            }
            ISecurityStatus securityStatusResult = mInsiderIf.checkSecurityStatus();
            // Returns null rather than the default object, so callers must test for null as well
            // as inspect errCode.
            if (securityStatusResult == null) {
                return null;
            }

            // Copies by a Parcel round trip: the AIDL object writes itself, the position is
            // rewound so SecurityStatus.CREATOR reads from the first byte, and the parcel is then
            // recycled to the pool. Without setDataPosition(0) the read would start after the
            // written data. This relies on both types using the same field order in their parcel
            // code.
            Parcel target = Parcel.obtain();
            securityStatusResult.writeToParcel(target, 0);
            target.setDataPosition(0);
            // Replaces the default object, so errCode and every other field now come from the
            // parcel.
            securityStatus = SecurityStatus.CREATOR.createFromParcel(target);
            target.recycle();
        } catch (RemoteException e) {
            Log.e(TAG, "checkSecurityStatus: ", e);
            securityStatus.errCode = -1;
        }
        return securityStatus;
    }

    /**
     * Deletes keys of keyType belonging to pkgName, with the same null-name and availability
     * checks as checkKeyExist.
     */
    @Override
    public int deleteKey(String hostPkg, String pkgName, int keyType) {
        if (pkgName == null) {
            return 7101;
        }
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.deleteKey(pkgName, keyType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Takes no argument besides hostPkg, so only service availability is checked before the remote
     * call.
     */
    @Override
    public int deleteRkiDeviceCert(String hostPkg) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            // Any exception, not only RemoteException, is caught here, and -1 is returned.
            return mInsiderIf.deleteRkiDeviceCert();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * enableLog and logMode are forwarded unchanged, and their accepted values are decided by the
     * service.
     */
    @Override
    public int enableLog(String hostPkg, int enableLog, int logMode) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.enableLog(enableLog, logMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Lists keys of the given type and system; the keyIndex and keyCount arrays are handed to the
     * service exactly as the caller supplied them.
     */
    @Override
    public int enumKey(String hostPkg, int keyType, int keySystem, byte[] keyIndex, int[] keyCount) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.enumKey(keyType, keySystem, keyIndex, keyCount);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes keyIndex, modulus size and public exponent to the service, together with the caller's
     * pubMod buffer and pubModLen holder, unchanged.
     */
    @Override
    public int genRsaKeyPairForWise(String hostPkg, int keyIndex, int modulus, int pubExp, byte[] pubMod, int[] pubModLen) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.genRsaKeyPairForWise(keyIndex, modulus, pubExp, pubMod, pubModLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes curveId and keyIndex with the caller's pubKey buffer and pubKeyLen holder straight to
     * the service.
     */
    @Override
    public int getEccPubKey(String hostPkg, int curveId, int keyIndex, byte[] pubKey, int[] pubKeyLen) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.getEccPubKey(curveId, keyIndex, pubKey, pubKeyLen);
        } catch (Exception e) {
            // Any exception is caught and -1 is returned without logging.
            return -1;
        }
    }

    /**
     * Copies the service's IBacklightResponse into a fresh BacklightResponse. When the service is
     * unavailable, only errorCode is set to 7102 and the level keeps whatever BacklightResponse
     * starts with.
     */
    @Override
    public BacklightResponse getKbdBacklightLevel(String hostPkg) {
        BacklightResponse backlightResponseResult = new BacklightResponse();
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                backlightResponseResult.setErrorCode(7102);
                return backlightResponseResult;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                backlightResponseResult.setErrorCode(7102);
                return backlightResponseResult;
            }
            IBacklightResponse iBacklightResponse = mInsiderIf.getKbdBacklightLevel();
            // The service's error code is copied as reported, so a nonzero code reaches the caller
            // together with whatever level the service sent.
            backlightResponseResult.setErrorCode(iBacklightResponse.errorCode);
            backlightResponseResult.setKbdBacklightLevel(iBacklightResponse.kbdBacklightLevel);
            // The success path returns here; the return below is reached only after the catch has
            // set -1.
            return backlightResponseResult;
        } catch (RemoteException e) {
            e.printStackTrace();
            backlightResponseResult.setErrorCode(-1);
        }
        return backlightResponseResult;
    }

    /**
     * Forwards logMode and returns the service's int unchanged.
     */
    @Override
    public int getLog(String hostPkg, int logMode) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.getLog(logMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * keyIndex, the int holders modulus and pubModLen, and the byte arrays for the exponents and
     * CRT parts are passed through unchanged in the same order as the service signature.
     */
    @Override
    public int getRsaPairKey(String hostPkg, int keyIndex, int[] modulus, byte[] pubExp, byte[] priExp, int[] pubModLen, byte[] crtA, byte[] crtP, byte[] crtQ, byte[] crtDP, byte[] crtDQ, byte[] crtQINV) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.getRsaPairKey(keyIndex, modulus, pubExp, priExp, pubModLen, crtA, crtP, crtQ, crtDP, crtDQ, crtQINV);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the service's status int as is, or 7102 or -1 under the usual conditions.
     */
    @Override
    public int getRunningStatus(String hostPkg) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.getRunningStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The SDK name initMSR maps to the service method connectUSBAndInitMsr; nothing else is done
     * here.
     */
    @Override
    public int initMSR(String hostPkg) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.connectUSBAndInitMsr();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only pkgName is checked for null; keyInfo is forwarded to the service as given.
     */
    @Override
    public int injectCipherKey(String hostPkg, String pkgName, ICipherKeyInfo keyInfo) {
        if (pkgName == null) {
            return 7101;
        }
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) return 7102;
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.injectCipherKey(pkgName, keyInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Plain-key counterpart of injectCipherKey, with the same checks and return codes.
     */
    @Override
    public int injectPlainKey(String hostPkg, String pkgName, IPlainKeyInfo keyInfo) {
        if (pkgName == null) {
            return 7101;
        }
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.injectPlainKey(pkgName, keyInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reports whether featureStr is supported. The support flag is read from a one-slot holder
     * after the call and is meaningful only when the service returns 0.
     */
    @Override
    public FeatureResponse isFeatureSupported(String hostPkg, String featureStr) {
        FeatureResponse featureResponse = new FeatureResponse();
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null)
                featureResponse.errorCode = 7102;
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null)
                featureResponse.errorCode = 7102;
            // One-element array that the remote call writes and this method reads back.
            int[] isSupport = new int[1];
            int errorCode = mInsiderIf.isFeatureSupported(featureStr, isSupport);
            featureResponse.errorCode = errorCode;
            // On code 0 the flag is set from isSupport[0]: for example, 1 gives true, while 0 or 2
            // gives false.
            if (errorCode == 0) {
                if (isSupport[0] == 1) {
                    featureResponse.isFeatureSupported = true;
                } else {
                    featureResponse.isFeatureSupported = false;
                }
            } else if (errorCode == 20) {
                featureResponse.errorCode = 0;
                featureResponse.isFeatureSupported = false;
            }

        } catch (RemoteException e) {
            // A remote failure overwrites any earlier error code with -1.
            featureResponse.errorCode = -1;
        } catch (Exception e) {
        }
        return featureResponse;
    }

    /**
     * Each buffer (peer public key, KSN, key data, KCV) travels with an explicit length that is
     * forwarded as given, not derived from the array. Unlike loadRsaEncryptedSymKey, any exception
     * is turned into -1 without a stack trace.
     */
    @Override
    public int loadEccEncryptedSymKey(String hostPkg, int keyType, int keyIndex, int alg, int protectKeyIndex, byte[] peerPubKey, int peerPubKeyLen, byte[] iKsnData, int ksnLen, byte[] keyData, int keyDataLen, int kcvType, byte[] kcv, int kcvLen, int paddingMode) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.loadEccEncryptedSymKey(keyType, keyIndex, alg, protectKeyIndex, peerPubKey, peerPubKeyLen, iKsnData, ksnLen, keyData, keyDataLen, kcvType, kcv, kcvLen, paddingMode);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The argument order differs from the ECC variant (kcvLen before kcv, kcvType after it) and is
     * forwarded in exactly this order. Only RemoteException is caught here.
     */
    @Override
    public int loadRsaEncryptedSymKey(String hostPkg, int rsaKeyIndex, int rsaKeyType, int desKeyType, int desKeyIndex, byte[] iKsnData, int ksnLen, byte[] keyData, int keyDataLen, int kcvLen, byte[] kcv, int kcvType, int desKeyLen) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.loadRsaEncryptedSymKey(rsaKeyIndex, rsaKeyType, desKeyType, desKeyIndex, iKsnData, ksnLen, keyData, keyDataLen, kcvLen, kcv, kcvType, desKeyLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads a TR-31 key block for pkgName, using kbpkPkgName as a second package name. Both names
     * must be non-null, and pkgName is checked first; either being null returns 7101 before the
     * service is contacted.
     */
    @Override
    public int loadTr31KeyByPackageName(String hostPkg, String pkgName, int keyIndex, String kbpkPkgName, byte[] keyBlockData, int keyBlockLen, byte[] ksnData, int ksnLen, int kcvType, byte[] kcv, int kcvLen) {
        if (pkgName == null) {
            return 7101;
        }
        if (kbpkPkgName == null) {
            return 7101;
        }
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            // The SDK method ends in ByPackageName, while the service method it calls is
            // loadTr31KeyByPackName.
            return mInsiderIf.loadTr31KeyByPackName(pkgName, keyIndex, kbpkPkgName, keyBlockData, keyBlockLen, ksnData, ksnLen, kcvType, kcv, kcvLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Hands dataInfo to the service; the success and unavailability paths both return inside the
     * try.
     */
    @Override
    public int printData(String hostPkg, byte[] dataInfo) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.printData(dataInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException.
        return -1;
    }

    /**
     * Reads magnetic track data through the service and copies it into the caller's
     * magCardResponse. feedBack starts at -1, so a RemoteException, which is only logged, still
     * yields -1. The caller's object is changed only when the service returns 0, and any nonzero
     * code leaves it untouched.
     */
    @Override
    public int readMagCardAfterRfFail(String hostPkg, MagCardResponse magCardResponse) {
        int feedBack = -1;
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider iInsider = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (iInsider == null) {
                return 7102;
            }
            // A fresh AIDL holder passed to the service; its contents are read back only after a 0
            // result.
            IMagCardResponse iMagCardResponse = new IMagCardResponse();
            feedBack = iInsider.readMagCardAfterRfFail(iMagCardResponse);
            if (feedBack != 0) {
                return feedBack;
            }
            // Copies the track standard, then the status and data of tracks 1, 2 and 3, one setter
            // at a time.
            magCardResponse.setTrackStandard(iMagCardResponse.getTrackStandard());
            magCardResponse.setTrack1Status(iMagCardResponse.getTrack1Status());
            magCardResponse.setTrack1Data(iMagCardResponse.getTrack1Data());
            magCardResponse.setTrack2Status(iMagCardResponse.getTrack2Status());
            magCardResponse.setTrack2Data(iMagCardResponse.getTrack2Data());
            magCardResponse.setTrack3Status(iMagCardResponse.getTrack3Status());
            magCardResponse.setTrack3Data(iMagCardResponse.getTrack3Data());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return feedBack;
    }

    /**
     * Forwards addr, data and size unchanged; address and size limits are enforced, if at all, by
     * the service.
     */
    @Override
    public int readSpFlash(String hostPkg, int addr, byte[] data, int size) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.readSpFlash(addr, data, size);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same pattern as readSpFlash, but the flash area is chosen by flashId rather than by an
     * address.
     */
    @Override
    public int readSpFlashForDms(String hostPkg, int flashId, byte[] flashBuff, int size) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.readSpFlashForDms(flashId, flashBuff, size);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The SDK's rsaDecryptByIndex calls the service's rsaDecryptByIndexForWise; offset, dataLen
     * and paddingMode are forwarded as given.
     */
    @Override
    public int rsaDecryptByIndex(String hostPkg, int keyIndex, int modulus, byte[] data, int offset, byte[] out, int[] dataLen, int paddingMode) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.rsaDecryptByIndexForWise(keyIndex, modulus, data, offset, out, dataLen, paddingMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Encryption counterpart of rsaDecryptByIndex, mapped to the service's
     * rsaEncryptByIndexForWise.
     */
    @Override
    public int rsaEncryptByIndex(String hostPkg, int keyIndex, int modulus, byte[] data, int offset, byte[] out, int[] dataLen, int paddingMode) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.rsaEncryptByIndexForWise(keyIndex, modulus, data, offset, out, dataLen, paddingMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Forwards level to setKbdBacklightLevel and returns the service's code.
     */
    @Override
    public int setKbdBacklightLevel(String hostPkg, int level) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.setKbdBacklightLevel(level);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Although the parameter is named level, its value goes to setKbdBacklightState.
     */
    @Override
    public int setKbdBacklightState(String hostPkg, int level) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.setKbdBacklightState(level);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Forwards cmd, index and data; any exception, not only RemoteException, is logged and turned
     * into -1.
     */
    @Override
    public int setTestFunction(String hostPkg, int cmd, int index, byte[] data) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.setTestFunction(cmd, index, data);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike the other methods, an unavailable service is reported by throwing
     * JalteDexException(7102) instead of returning a code, and a RemoteException from starting input
     * by throwing JalteDexException(-1).
     */
    @Override
    public void startPassWordInput(String hostPkg, PinpadRegion pwdkRegion, final IPasswordInputListener pwdInputListener) throws JalteDexException {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                throw new JalteDexException(7102);
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                throw new JalteDexException(7102);
            }
            // Builds the AIDL region from the SDK PinpadRegion: the keyboard bounds plus exactly 3
            // function keys and 10 number keys. pwdkRegion must hold at least that many entries in
            // each list, because a shorter list makes get(i) throw an exception that is not caught
            // here. Extra entries are ignored.
            IPinpadRegion iPinpadRegion = new IPinpadRegion();

            List<IKeyRegion> iFuncKeyList = new ArrayList<>();
            List<IKeyRegion> iNumKeyList = new ArrayList<>();
            // Each IKeyRegion takes left, top, right, bottom and the region type, in that order.
            iPinpadRegion.setKeyboardRegion(new IKeyRegion(pwdkRegion.getKeyboardRegion().getLeft(), pwdkRegion.getKeyboardRegion().getTop(), pwdkRegion.getKeyboardRegion().getRight(), pwdkRegion.getKeyboardRegion().getBottom(), pwdkRegion.getKeyboardRegion().getKeyRegionType()));
            // Only function-key indices 0 to 2 are copied.
            for (int i = 0; i < 3; i++) {
                iFuncKeyList.add(new IKeyRegion(pwdkRegion.getFuncKeyList().get(i).getLeft(), pwdkRegion.getFuncKeyList().get(i).getTop(), pwdkRegion.getFuncKeyList().get(i).getRight(), pwdkRegion.getFuncKeyList().get(i).getBottom(), pwdkRegion.getFuncKeyList().get(i).getKeyRegionType()));
            }
            iPinpadRegion.setFuncKeyList(iFuncKeyList);
            // Indices 0 to 9 are copied, one per number key.
            for (int i = 0; i < 10; i++) {
                iNumKeyList.add(new IKeyRegion(pwdkRegion.getNumKeyList().get(i).getLeft(), pwdkRegion.getNumKeyList().get(i).getTop(), pwdkRegion.getNumKeyList().get(i).getRight(), pwdkRegion.getNumKeyList().get(i).getBottom(), pwdkRegion.getNumKeyList().get(i).getKeyRegionType()));
            }
            iPinpadRegion.setNumKeyList(iNumKeyList);
            // The caller's listener is wrapped in a new Stub whose three callbacks relay key
            // events, the result with its pin block, and the start notice with the PAN unchanged.
            // A RemoteException thrown by the caller's listener propagates out of the relayed
            // callback.
            mInsiderIf.startPassWordInput(iPinpadRegion, new IPasswordInputListener.Stub() {
                @Override
                public void onKeyEvent(int keyIndex, int minPinLength) throws RemoteException {
                    pwdInputListener.onKeyEvent(keyIndex, minPinLength);
                }

                @Override
                public void onPasswordResult(int resultCode, String pinBlock) throws RemoteException {
                    pwdInputListener.onPasswordResult(resultCode, pinBlock);
                }

                @Override
                public void onStartPinInput(String pan) throws RemoteException {
                    pwdInputListener.onStartPinInput(pan);
                }
            });
        } catch (RemoteException e) {
            // Only a RemoteException from this block becomes JalteDexException(-1); the 7102
            // exceptions thrown above are not RemoteExceptions, so they pass through unchanged.
            e.printStackTrace();
            throw new JalteDexException(-1);
        }
    }

    /**
     * Takes no arguments besides hostPkg and returns the service's code as is.
     */
    @Override
    public int testAllSpGpio(String hostPkg) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.testAllSpGpio();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes sendCmd with sendLen, along with recvBuf, recvSize and timeoutMs, to the service;
     * this wrapper applies no timeout of its own.
     */
    @Override
    public int transmitCmd(String hostPkg, byte[] sendCmd, int sendLen, byte[] recvBuf, int[] recvSize, int timeoutMs) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.transmitCmd(sendCmd, sendLen, recvBuf, recvSize, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Write counterpart of readSpFlash, forwarding addr, data and size unchanged.
     */
    @Override
    public int writeSpFlash(String hostPkg, int addr, byte[] data, int size) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.writeSpFlash(addr, data, size);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Write counterpart of readSpFlashForDms, with the flash area selected by flashId.
     */
    @Override
    public int writeSpFlashForDms(String hostPkg, int flashId, byte[] flashBuff, int size) {
        try {
            IServiceManager serviceManager = JalteDexSdk.getServiceManager();
            if (serviceManager == null) {
                return 7102;
            }
            IInsider mInsiderIf = IInsider.Stub.asInterface(serviceManager.getInsider(hostPkg));
            if (mInsiderIf == null) {
                return 7102;
            }
            return mInsiderIf.writeSpFlashForDms(flashId, flashBuff, size);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
