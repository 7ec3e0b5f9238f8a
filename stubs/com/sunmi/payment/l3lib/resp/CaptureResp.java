// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.resp;

import com.sunmi.payment.l3lib.base.BaseBusinessResp;

public class CaptureResp extends BaseBusinessResp {
    public long approvedAmount;
    public long approvedTip;
    public long approvedTax;
    public String cardType;
    public String maskedPan;
}
