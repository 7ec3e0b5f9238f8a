// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.request;

import java.util.HashMap;

public class TransactionBean {
    private String appId;
    private String orderId;
    private String name;
    private HashMap<String, Long> amounts;

    public void setAppId(String appId) { this.appId = appId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setName(String name) { this.name = name; }
    public void setAmounts(HashMap<String, Long> amounts) { this.amounts = amounts; }
}
