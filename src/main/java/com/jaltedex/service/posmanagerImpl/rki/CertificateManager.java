package com.jaltedex.service.posmanagerImpl.rki;

import com.jaltedex.service.AppServiceApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/** The device's RKI certificate, kept in rki/device_cert.pem (PEM or DER) in the service's files folder. */
public class CertificateManager {
    public static final int CERT_OK = 0;
    public static final int CERT_NONE = 1;
    public static final int CERT_EXPIRED = 2;
    public static final int CERT_INVALID = 3;
    private static final CertificateManager INSTANCE = new CertificateManager();

    public static CertificateManager getInstance() {
        return INSTANCE;
    }

    /** CERT_OK for a certificate valid now, CERT_NONE, CERT_EXPIRED (also: not yet valid) or CERT_INVALID. */
    public int verifyCertStatus() {
        File file = new File(AppServiceApplication.getContextObject().getFilesDir(), "rki/device_cert.pem");
        if (!file.isFile()) {
            return CERT_NONE;
        }
        try (InputStream in = new FileInputStream(file)) {
            ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in)).checkValidity();
            return CERT_OK;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return CERT_EXPIRED;
        } catch (Exception e) {
            return CERT_INVALID;
        }
    }
}
