/*
 * Pairs a TR-34 message string with an error code that starts at 0; constructors that omit the
 * string leave tr34String null.
 */
package com.jaltedex.smartpos.rki.response;

/**
 * 终端生成TR34会话报文
 */
public class SessionResponse {

    /**
     * tr34的string 格式
     */
    public String tr34String;
    /**
     * 错误码
     */
    public int errorCode = 0;

    public SessionResponse() {}
    public SessionResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public SessionResponse(String tr34String) {
        this.tr34String = tr34String;
    }

    public SessionResponse(String tr34String, int errorCode) {
        this.tr34String = tr34String;
        this.errorCode = errorCode;
    }
}
