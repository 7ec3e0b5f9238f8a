// Stand-in for the Sunmi L3 library (com.sunmi.payment.l3lib, not served): called members only.
package com.sunmi.payment.l3lib.constant;

import com.sunmi.payment.l3andremoteroutersdk.R;

/** Result codes the SDK answers by itself; resId is the text shown for each. */
public enum ErrorCode {
    UNKNOWN(-1, R.string.error_unknown),
    PARAM_ERROR(-2, R.string.error_param),
    SERVICE_NO_CONNECT(-3, R.string.error_service_no_connect),
    NOT_SUPPORT_TRANSACTION(-4, R.string.error_not_support_transaction),
    OUT_OF_LIMIT_REQUEST_REMOVAL(-5, R.string.error_out_of_limit_request_removal);

    public final int code;
    public final int resId;

    ErrorCode(int code, int resId) {
        this.code = code;
        this.resId = resId;
    }
}
