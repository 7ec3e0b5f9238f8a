package com.sunmi.payment.l3andremoteroutersdk.callback;

import com.sunmi.payment.l3lib.base.BaseBusinessResp;
import com.sunmi.payment.l3lib.base.BaseResp;

/**
 * Hears each response to one request: progress events, then the one that ends it.
 */
public interface Callback<T extends BaseBusinessResp> {
    void onResponse(BaseResp<T> baseResp);
}
