/*
 * Carries CSR text and an error code; a constructor leaves any field it does not take at null or
 * 0.
 */
package com.jaltedex.smartpos.rki.response;

public class CsrResponse {

    /**
     * CSR String 格式
     */
    public String csrData;
    /**
     * 错误码
     */
    public int errorCode;

    public CsrResponse() {}
    public CsrResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public CsrResponse(String csrData) {
        this.csrData = csrData;
    }

    public CsrResponse(String csrData, int errorCode) {
        this.csrData = csrData;
        this.errorCode = errorCode;
    }
}
