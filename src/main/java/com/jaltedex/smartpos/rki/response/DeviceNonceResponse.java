/*
 * Carries device-generated random bytes with an error code that starts at 0; a constructor given
 * only bytes keeps errorCode 0, and one given only a code leaves randomBytes null.
 */
package com.jaltedex.smartpos.rki.response;

/**
 * 终端生成随机数
 */
public class DeviceNonceResponse {

    /**
     * 随机数
     */
    public byte[] randomBytes;
    /**
     * 错误码
     */
    public int errorCode = 0;

    public DeviceNonceResponse() {}

    public DeviceNonceResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public DeviceNonceResponse(byte[] randomBytes) {
        this.randomBytes = randomBytes;
    }

    public DeviceNonceResponse(byte[] randomBytes, int errorCode) {
        this.randomBytes = randomBytes;
        this.errorCode = errorCode;
    }
}
