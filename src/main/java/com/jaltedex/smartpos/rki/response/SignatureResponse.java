/*
 * Holds signature text and an error code that defaults to 0; the single-argument constructors set
 * one field and leave the other at its default.
 */
package com.jaltedex.smartpos.rki.response;

/**
 * 终端签名
 */
public class SignatureResponse {


    /**
     * 签名数据
     */
    public String signatureData;
    /**
     * 错误码
     */
    public int errorCode = 0;

    public SignatureResponse() {}
    public SignatureResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public SignatureResponse(String signatureData) {
        this.signatureData = signatureData;
    }

    public SignatureResponse(String signatureData, int errorCode) {
        this.signatureData = signatureData;
        this.errorCode = errorCode;
    }
}
