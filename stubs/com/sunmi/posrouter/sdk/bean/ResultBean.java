// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.bean;

public class ResultBean {
    public boolean isSuccess;
    public String msg;

    public ResultBean(boolean isSuccess, String msg) {
        this.isSuccess = isSuccess;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResultBean{isSuccess=" + isSuccess + ", msg='" + msg + "'}";
    }
}
