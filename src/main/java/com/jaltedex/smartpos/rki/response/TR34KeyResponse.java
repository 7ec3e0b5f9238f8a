package com.jaltedex.smartpos.rki.response;

/**
 * 加载TR34密钥的响应体
 */
public class TR34KeyResponse {

    /**
     * 密钥校验码
     */
    public String kcvData;

    /**
     * 错误码
     */
    public int errorCode = 0;
}
