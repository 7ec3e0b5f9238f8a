// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.response;

public class BaseResultBean {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() { return resultCode; }
    public String getResultMsg() { return resultMsg; }

    public BaseResultBean() {
    }

    public BaseResultBean(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
