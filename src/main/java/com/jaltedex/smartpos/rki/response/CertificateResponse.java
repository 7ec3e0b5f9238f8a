/*
 * Holds a certificate string together with an error code; each constructor sets only the fields it
 * receives, so the others keep their Java defaults of null and 0.
 */
package com.jaltedex.smartpos.rki.response;

public class CertificateResponse {

    /**
     * 证书String 格式
     */
    public String cetificateData;
    /**
     * 错误码
     */
    public int errorCode;

    public CertificateResponse() {}
    public CertificateResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public CertificateResponse(String cetificateData) {
        this.cetificateData = cetificateData;
    }

    public CertificateResponse(String cetificateData, int errorCode) {
        this.cetificateData = cetificateData;
        this.errorCode = errorCode;
    }
}
