// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

public class TransactionInquiryResponseBean extends ResponseBean {
    private String currency;
    private TransactionDetailBean transactionDetail;

    public void setCurrency(String currency) { this.currency = currency; }
    public void setTransactionDetail(TransactionDetailBean transactionDetail) { this.transactionDetail = transactionDetail; }
}
