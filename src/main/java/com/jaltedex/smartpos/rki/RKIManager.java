package com.jaltedex.smartpos.rki;

import com.jaltedex.smartpos.rki.response.CertificateResponse;
import com.jaltedex.smartpos.rki.response.CsrResponse;
import com.jaltedex.smartpos.rki.response.DeviceNonceResponse;
import com.jaltedex.smartpos.rki.response.SessionResponse;
import com.jaltedex.smartpos.rki.response.SignatureResponse;
import com.jaltedex.smartpos.rki.response.TR34KeyResponse;

/**
 * Remote key injection operations on the device: nonce generation, TR-34 session keys, TR-31 and
 * TR-34 key loading, RKMS and device certificates, and signing with the device key. Each method
 * returns either a plain int error code or a response object that carries errorCode beside its
 * data. Every certificate or data format argument takes a CertDataFormat value (DER = 0, PEM = 1),
 * and certUsage takes a CertUsage value (encryption = 0, signing = 1). Certificates, TR-34
 * messages and signed data cross this interface as Base64 strings. Key blocks, KEK, KCV and the
 * nonce travel as raw bytes. In loadTr31Key and loadTr34Key each byte array is paired with an
 * explicit length argument, so keep every length consistent with the array it travels with.
 * getDeviceCsr takes format before challenge, so positional callers must follow the declared
 * order. The timeout of genSessionKeyByTR34 is in milliseconds.
 */
public interface RKIManager {


    /**
     * Generate device nonce.
     * @param nonceLength the length of the device nonce (in bytes)
     * @return See {@link DeviceNonceResponse}
     */
    DeviceNonceResponse genDeviceNonce(int nonceLength);

    /**
     * Generate the session key by a TR-34 request struct and get a TR-34 response struct.
     * @param sessionKeyIndex the index of the session key to be generated.
     * @param TR34RequestDataBase64 the Base64 encoding TR-34 request data.
     * @param timeout the timeout milliseconds
     * @return The Base64 of the response TR-34 data. See {@link SessionResponse}.
     */
    SessionResponse genSessionKeyByTR34(int sessionKeyIndex, String TR34RequestDataBase64, int timeout);


    /**
     * You can load a TR-31 key into the key slots of secure authentication module.
     * @param option The load option.
     * @param keyIndex The key index to be set.
     * @param tr31KeyBlockBytes The TR-31 format key block
     * @param tr31KeyBlockLen The length of the TR-31 format key block
     * @param kek The kek used to decrypt the TR-31 key block
     * @param kekLen The length of the kek
     * @param kekType The kek type
     * @param kcvBytes The KCV(key check value) data used to verify the TR-31 format key block.
     * @param kcvLen The length of KCV data
     * @return error code
     */
    int loadTr31Key(
            int option,
            int keyIndex,
            byte[] tr31KeyBlockBytes, int tr31KeyBlockLen,
            byte[] kek, int kekLen, int kekType, byte[] kcvBytes, int kcvLen);
    /**
     * You can load a TR-34 key into the MasterKey or WorkingKey slot, and generate a TR-34 response struct.
     * @param keyType The key type, master key or working key
     * @param keySlot The MK/WK slot index.
     * @param keyAlg The encrypt algorithm of the key.
     * @param tr34KeyBlockBytes The TR-34 format key block
     * @param tr34KeyBlockLen The length of the TR-34 format key block
     * @param encryptedking_xTr34bytes The encrypted data
     * @param encryptedking_xTr34Len The length of the encrypted data
     * @return The result, see {@link TR34KeyResponse}
     */
    TR34KeyResponse loadTr34Key(
            int keyType, int keySlot, int keyAlg,
            byte[] tr34KeyBlockBytes, int tr34KeyBlockLen,
            byte[] dataBytes, int dataLen, int tr34Ver,
            byte[] encryptedking_xTr34bytes, int encryptedking_xTr34Len,
            String extraData);


    /**
     * Load the RKMS certificate to the device.
     * @param certUsage the usage type of RKMS certificate, see {@link CertUsage}
     * @param certificateDataBase64  the base64 certificate data.
     * @param format the certificate format type, PEM = 1 or DER = 0. See {@link CertDataFormat}.
     * @return The error code
     */
    int setAndVerifyRkmsCertificate(int certUsage, String certificateDataBase64, int format);



    /**
     * Generate CSR data
     * @param subjectConfig the configuration string of subject
     * @param algo algorithm type
     * @param challenge the password challenge
     * @param format the format type, see {@link CertDataFormat}
     * @return the csr data and error code, see {@link CsrResponse}
     */
    CsrResponse getDeviceCsr(String subjectConfig, int algo, int format, String challenge);

    /**
     * Load the signed device certificate into the device.
     * @param certificateDataBase64  the base64 certificate data to be loaded into the device
     * @param certificateFormat the format of certificate data, see {@link CertDataFormat}.
     * @return Error code
     */
    int loadDeviceCertificate(String certificateDataBase64, int certificateFormat);

    /**
     * Get the device certificate.
     * @param certificateFormat the format of certificate data, see {@link CertDataFormat}.
     * @return See {@link CertificateResponse}
     */
    CertificateResponse getDeviceCertificate(int certificateFormat);

    /**
     * Load the trusted certificate to the device.
     * @param certificateDataBase64  the base64 certificate data.
     * @param certificateFormat the format of certificate data, see {@link CertDataFormat}.
     * @return Error code
     */
    int loadTrustedCertificate(String certificateDataBase64, int certificateFormat);

    /**
     * Get the trusted certificate from the device.
     * @param certificateName the name of certificate.
     * @param certificateFormat the format of certificate data, see {@link CertDataFormat}.
     * @return See {@link CertificateResponse}.
     */
    CertificateResponse getTrustedCertificate(String certificateName, int certificateFormat);

    /**
     * Generate the signature data by the device private key.
     * @param unsignedDataBase64 the unsigned data to be signed, base64 encoded.
     * @param hashAlgo The Hash algorithm used to calculate digest.
     * @return See {@link SignatureResponse}
     */
    SignatureResponse genSignatureByDeviceKey(String unsignedDataBase64, int hashAlgo);


    /**
     * Verify the signature data by comparing it with the unsigned data.
     * @param unsignedDataBase64 the unsigned data to be verified. The data is base64 encoding data.
     * @param signatureDataBase64 the signed data to be compared with the unsigned data.The data is base64 encoding data.
     * @param hashAlgo The HASH algorithm used to calculate the signed data.
     * @return The error code
     */
    int verifySignatureByRkmsKey(String unsignedDataBase64, String signatureDataBase64, int hashAlgo);



}
