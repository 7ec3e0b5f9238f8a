// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.response;

import com.sunmi.posrouter.sdk.bean.TransactionInfo;

public class TransResultBean extends BaseResultBean {
    private TransactionInfo transactionInfo;

    public TransactionInfo getTransactionInfo() { return transactionInfo; }
}
