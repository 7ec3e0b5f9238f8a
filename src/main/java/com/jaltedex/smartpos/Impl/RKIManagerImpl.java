/*
 * Bridges the RKIManager interface to the remote IRKIManager binder, which is obtained through the
 * service manager that JalteDexSdk provides. getInstance hands out one shared object and refreshes
 * the static iServiceManager on every call. Each operation also fills that field when it is still
 * null, asks it again for the RKI binder, and forwards its arguments unchanged. Methods that
 * return response objects copy the binder reply's fields into a local response type. Methods that
 * return int pass the service's code straight back. In both styles a null manager or binder yields
 * 7102, and a RemoteException is printed instead of being thrown.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.rki.ICertificateResponse;
import com.jaltedex.service.aidl.rki.ICsrResponse;
import com.jaltedex.service.aidl.rki.IDeviceNonceResponse;
import com.jaltedex.service.aidl.rki.IRKIManager;
import com.jaltedex.service.aidl.rki.ISessionResponse;
import com.jaltedex.service.aidl.rki.ISignatureResponse;
import com.jaltedex.service.aidl.rki.ITR34KeyResponse;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.rki.RKIManager;
import com.jaltedex.smartpos.rki.response.CertificateResponse;
import com.jaltedex.smartpos.rki.response.CsrResponse;
import com.jaltedex.smartpos.rki.response.DeviceNonceResponse;
import com.jaltedex.smartpos.rki.response.SessionResponse;
import com.jaltedex.smartpos.rki.response.SignatureResponse;
import com.jaltedex.smartpos.rki.response.TR34KeyResponse;

public class RKIManagerImpl implements RKIManager {

    /**
     * Created once under the class lock in getInstance and reused by every later caller; no shown
     * code sets it back to null.
     */
    private static RKIManagerImpl instance = null;
    /**
     * Static, so one cached manager serves every call. getInstance overwrites it on each call,
     * even with null. The operations reload it only when it is null, so a non-null value stays in
     * use until getInstance runs again.
     */
    private static IServiceManager iServiceManager;

    private RKIManagerImpl() {}

    /**
     * The creation check and the manager refresh both run under the class-level lock, so two
     * threads calling together cannot build two instances. The return sits outside the lock, but
     * it reads a field that is never cleared once it has been set.
     */
    public static RKIManagerImpl getInstance() {
        synchronized (RKIManagerImpl.class) {
            if (instance == null) {
                instance = new RKIManagerImpl();
            }
            iServiceManager = JalteDexSdk.getServiceManager();
        }
        return instance;
    }


    @Override
    public DeviceNonceResponse genDeviceNonce(int randomByteLen) {
        DeviceNonceResponse result = new DeviceNonceResponse();
        try {
            // Lazy reload covers callers that reached this object while the SDK had no manager
            // yet; without it, the field would stay null until getInstance ran again.
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                // The binder is fetched and wrapped again on every call rather than cached, so
                // each call uses whatever the manager returns at that moment, and a null here is
                // reported as 7102.
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    IDeviceNonceResponse deviceNonceResponse = iRkiManager.genDeviceNonce(randomByteLen);
                    // The service may answer with no object; skipping the copy then returns the
                    // response with its initial field values instead of throwing a
                    // NullPointerException.
                    if (null != deviceNonceResponse) {
                        result.randomBytes = deviceNonceResponse.randomBytes;
                        result.errorCode = deviceNonceResponse.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public SessionResponse genSessionKeyByTR34(int keyAlgType, String rkmsNonce, int paddingMode) {
        SessionResponse result = new SessionResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ISessionResponse sessionResponse = iRkiManager.genSessionKeyByTR34(keyAlgType, rkmsNonce, paddingMode);
                    if (null != sessionResponse) {
                        result.tr34String = sessionResponse.tr34String;
                        result.errorCode = sessionResponse.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public SignatureResponse genSignatureByDeviceKey(String data, int signAlg) {
        SignatureResponse result = new SignatureResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ISignatureResponse response = iRkiManager.genSignatureByDeviceKey(data, signAlg);
                    if (null != response) {
                        result.signatureData = response.signature;
                        result.errorCode = response.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CertificateResponse getDeviceCertificate(int dataType) {
        CertificateResponse result = new CertificateResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ICertificateResponse response = iRkiManager.getDeviceCertificate(dataType);
                    if (null != response) {
                        result.cetificateData = response.deviceCertification;
                        result.errorCode = response.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CsrResponse getDeviceCsr(String keyAlgorithm, int bitsOfAlgorithm, int csrDataFormat, String serialNumber) {
        CsrResponse result = new CsrResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ICsrResponse response = iRkiManager.getDeviceCsr(keyAlgorithm, bitsOfAlgorithm, csrDataFormat, serialNumber);
                    if (null != response) {
                        result.csrData = response.csrData;
                        result.errorCode = response.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CertificateResponse getTrustedCertificate(String certSubject, int dataType) {
        CertificateResponse result = new CertificateResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ICertificateResponse response = iRkiManager.getTrustedCertificate(certSubject, dataType);
                    if (null != response) {
                        result.cetificateData = response.deviceCertification;
                        result.errorCode = response.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int loadDeviceCertificate(String certificate, int type) {
        int iResult = 0;
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                return 7102;
            }
            IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());
            if (null == iRkiManager) {
                return 7102;
            } else {
                iResult = iRkiManager.loadDeviceCertificate(certificate, type);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            iResult = -1;
        }
        return iResult;
    }

    @Override
    public int loadTr31Key(int emvKeyIndex, int emvKeyFormat, byte[] keyBlock, int keyBlockLen, byte[] ksn, int ksnLen, int kcvType, byte[] checkValue, int checkValueLen) {
        int iResult = 0;
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                return 7102;
            }
            IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());
            if (null == iRkiManager) {
                return 7102;
            } else {
                iResult = iRkiManager.loadTr31Key(emvKeyIndex, emvKeyFormat, keyBlock, keyBlockLen, ksn, ksnLen, kcvType, checkValue, checkValueLen);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            iResult = -1;
        }
        return iResult;
    }

    @Override
    public TR34KeyResponse loadTr34Key(int keyIndex, int keyType, int keyAlgType, byte[] keyBlockData, int keyBlockLen, byte[] ksnData, int ksnLen, int kcvType, byte[] kcv, int kcvLen, String deviceNonce) {
        TR34KeyResponse result = new TR34KeyResponse();
        try {

            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                result.errorCode = 7102;
            } else {
                IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());

                if (null == iRkiManager) {
                    result.errorCode = 7102;
                } else {
                    ITR34KeyResponse response = iRkiManager.loadTr34Key(keyIndex, keyType, keyAlgType, keyBlockData, keyBlockLen, ksnData, ksnLen, kcvType, kcv, kcvLen, deviceNonce);
                    if (null != response) {
                        result.kcvData = response.kcvData;
                        result.errorCode = response.errorCode;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int loadTrustedCertificate(String certificate, int type) {
        int iResult = 0;
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                return 7102;
            }
            IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());
            if (null == iRkiManager) {
                return 7102;
            } else {
                iResult = iRkiManager.loadTrustedCertificate(certificate, type);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            iResult = -1;
        }
        return iResult;
    }

    @Override
    public int setAndVerifyRkmsCertificate(int certUsage, String certificate, int certDataFormat) {
        int iResult = 0;
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                return 7102;
            }
            IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());
            if (null == iRkiManager) {
                return 7102;
            } else {
                iResult = iRkiManager.setAndVerifyRkmsCertificate(certUsage, certificate, certDataFormat);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            iResult = -1;
        }
        return iResult;
    }

    @Override
    public int verifySignatureByRkmsKey(String data, String signature, int signAlg) {
        int iResult = 0;
        try {
            if (iServiceManager == null) {
                iServiceManager = JalteDexSdk.getServiceManager();
            }
            if (null == iServiceManager) {
                return 7102;
            }
            IRKIManager iRkiManager = IRKIManager.Stub.asInterface(iServiceManager.getRKIManager());
            if (null == iRkiManager) {
                return 7102;
            } else {
                iResult = iRkiManager.verifySignatureByRkmsKey(data, signature, signAlg);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            iResult = -1;
        }
        return iResult;
    }
}
