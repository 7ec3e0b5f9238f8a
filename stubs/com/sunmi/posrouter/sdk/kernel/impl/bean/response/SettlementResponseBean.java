// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

public class SettlementResponseBean extends ResponseBean {
    private String transactionMID;
    private String deviceID;
    private String saleCount;
    private String saleAmount;
    private String returnCount;
    private String returnAmount;

    public void setTransactionMID(String transactionMID) { this.transactionMID = transactionMID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public void setSaleCount(String saleCount) { this.saleCount = saleCount; }
    public void setSaleAmount(String saleAmount) { this.saleAmount = saleAmount; }
    public void setReturnCount(String returnCount) { this.returnCount = returnCount; }
    public void setReturnAmount(String returnAmount) { this.returnAmount = returnAmount; }
}
