// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.request;

import java.util.HashMap;

public class QueryTransBean {
    private String appId;
    private String orderId;
    private String name;
    private HashMap<String, String> searchParameter;
    private int page;
    private String pageEncryptionFactor;

    public void setAppId(String appId) { this.appId = appId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setName(String name) { this.name = name; }
    public void setSearchParameter(HashMap<String, String> searchParameter) { this.searchParameter = searchParameter; }
    public void setPage(int page) { this.page = page; }
    public void setPageEncryptionFactor(String pageEncryptionFactor) { this.pageEncryptionFactor = pageEncryptionFactor; }
}
