// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.req;

import com.sunmi.payment.l3lib.base.BaseBusinessReq;

public class CardAuthenticationRequest extends BaseBusinessReq {
}
