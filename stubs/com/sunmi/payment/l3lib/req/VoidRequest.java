// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.req;

import com.sunmi.payment.l3lib.base.BaseBusinessReq;

public class VoidRequest extends BaseBusinessReq {
    public String oriTransactionID;
    public String oriOrderId;
    public String voidType;
    public long amount;
    public long tip;
    public long tax;
}
