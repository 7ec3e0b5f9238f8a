// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.req;

import com.sunmi.payment.l3lib.base.BaseBusinessReq;

public class TipAdjustmentRequest extends BaseBusinessReq {
    public String oriTransactionID;
    public String oriOrderId;
    public long amount;
    public String currency;
}
