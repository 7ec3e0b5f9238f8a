// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.request;

public class ReadCardTransBean {
    private String appId;
    private String orderId;
    private String name;
    private String titleName;

    public void setAppId(String appId) { this.appId = appId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setName(String name) { this.name = name; }
    public void setTitleName(String titleName) { this.titleName = titleName; }
}
