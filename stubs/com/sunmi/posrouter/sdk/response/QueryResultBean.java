// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.response;

import com.sunmi.posrouter.sdk.bean.TransactionInfo;
import java.util.List;

/** One page of a transaction list inquiry; pages count from 0. */
public class QueryResultBean extends BaseResultBean {
    private int totalPage;
    private int page;
    private String pageEncryptionFactor;
    private List<TransactionInfo> transactionInfos;

    public int getTotalPage() { return totalPage; }
    public int getPage() { return page; }
    public String getPageEncryptionFactor() { return pageEncryptionFactor; }
    public List<TransactionInfo> getTransactionInfos() { return transactionInfos; }
}
