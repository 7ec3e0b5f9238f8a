// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.base;

import com.google.gson.Gson;

/** The L3 response envelope: eventCode tells progress from the end (TransactionEventCode). */
public class BaseResp<T extends BaseBusinessResp> {
    public String action;
    public String apiVersion;
    public int eventCode;
    public String eventData;
    public T response;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
