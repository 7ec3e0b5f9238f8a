package com.jaltedex.service.aidl.rki;

import com.jaltedex.service.aidl.rki.ICertificateResponse;
import com.jaltedex.service.aidl.rki.ICsrResponse;
import com.jaltedex.service.aidl.rki.IDeviceNonceResponse;
import com.jaltedex.service.aidl.rki.ISessionResponse;
import com.jaltedex.service.aidl.rki.ISignatureResponse;
import com.jaltedex.service.aidl.rki.ITR34KeyResponse;

interface IRKIManager {
    IDeviceNonceResponse genDeviceNonce(int randomByteLen);
    ISessionResponse genSessionKeyByTR34(int keyAlgType, String rkmsNonce, int paddingMode);
    ISignatureResponse genSignatureByDeviceKey(String data, int signAlg);
    ICertificateResponse getDeviceCertificate(int dataType);
    ICsrResponse getDeviceCsr(String keyAlgorithm, int bitsOfAlgorithm, int csrDataFormat, String serialNumber);
    ICertificateResponse getTrustedCertificate(String certSubject, int dataType);
    int loadDeviceCertificate(String certificate, int type);
    int loadTr31Key(int emvKeyIndex, int emvKeyFormat, in byte[] keyBlock, int keyBlockLen, in byte[] ksn, int ksnLen, int kcvType, in byte[] checkValue, int checkValueLen);
    ITR34KeyResponse loadTr34Key(int keyIndex, int keyType, int keyAlgType, in byte[] keyBlockData, int keyBlockLen, in byte[] ksnData, int ksnLen, int kcvType, in byte[] kcv, int kcvLen, String deviceNonce);
    int loadTrustedCertificate(String certificate, int type);
    int setAndVerifyRkmsCertificate(int certUsage, String certificate, int certDataFormat);
    int verifySignatureByRkmsKey(String data, String signature, int signAlg);
}
