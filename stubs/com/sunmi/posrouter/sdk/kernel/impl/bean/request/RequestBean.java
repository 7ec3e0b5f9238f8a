// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.request;

/** The router request JSON as the SDK's callers write it. */
public class RequestBean {
    private String action;
    private String orderId;
    private long amount;
    private long tip;
    private long tax;
    private String originOrderId;
    private String originTransactionId;
    private String fromDate;
    private String toDate;
    private String titleName;
    private String voidType;
    private String paymentType;

    public String getAction() { return action; }
    public String getOrderId() { return orderId; }
    public long getAmount() { return amount; }
    public long getTip() { return tip; }
    public long getTax() { return tax; }
    public String getOriginOrderId() { return originOrderId; }
    public String getOriginTransactionId() { return originTransactionId; }
    public String getFromDate() { return fromDate; }
    public String getToDate() { return toDate; }
    public String getTitleName() { return titleName; }
    public String getVoidType() { return voidType; }
    public String getPaymentType() { return paymentType; }
}
