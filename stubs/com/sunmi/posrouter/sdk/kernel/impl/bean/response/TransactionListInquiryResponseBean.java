// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

import java.util.ArrayList;
import java.util.List;

public class TransactionListInquiryResponseBean extends ResponseBean {
    private List<TransactionDetailBean> reportData;

    public List<TransactionDetailBean> getReportData() { return reportData; }
    public void setReportData(ArrayList<TransactionDetailBean> reportData) { this.reportData = reportData; }
}
