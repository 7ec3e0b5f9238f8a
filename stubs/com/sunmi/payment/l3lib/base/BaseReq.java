// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.base;

/** The L3 request envelope; its field names are the JSON the payment app reads. */
public class BaseReq<T extends BaseBusinessReq> {
    public String action;
    public String apiVersion;
    public String dataTimestamp;
    public T request;
}
