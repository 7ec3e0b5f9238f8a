// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.request;

import com.sunmi.posrouter.sdk.bean.TransactionInfo;

public class OriginTransBean extends TransactionBean {
    private TransactionInfo transactionInfo;

    public void setTransactionInfo(TransactionInfo transactionInfo) { this.transactionInfo = transactionInfo; }
}
