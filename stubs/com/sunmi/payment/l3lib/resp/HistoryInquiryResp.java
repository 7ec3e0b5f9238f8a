// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.resp;

import com.sunmi.payment.l3lib.base.BaseBusinessResp;

import java.util.List;

public class HistoryInquiryResp extends BaseBusinessResp {
    public List<TransactionDetail> transList;

    public static class TransactionDetail {
        public String transactionId;
        public String tranType;
        public long approvedAmount;
        public long approvedTip;
        public long approvedTax;
        public String cardType;
        public String maskedPan;
    }
}
