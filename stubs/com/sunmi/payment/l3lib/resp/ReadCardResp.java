// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.resp;

import com.sunmi.payment.l3lib.base.BaseBusinessResp;

public class ReadCardResp extends BaseBusinessResp {
    public String track1;
    public String track2;
    public String track3;
    public String cardNumber;
    public String cardServiceCode;
    public String cardHolderName;
}
