// Stand-in for the Sunmi L3 app-common constants (not served).
package com.sunmi.payment.l3andappcommon.constant;

import com.sunmi.payment.l3andremoteroutersdk.R;

/** Event codes of a BaseResp; the four here end a transaction. */
public enum TransactionEventCode {
    CANCEL_TRANSACTION(4000, R.string.event_cancel_transaction),
    CANCEL_TRANSACTION_BY_CUSTOMER(4001, R.string.event_cancel_transaction_by_customer),
    TRANSACTION_FINISHED(4002, R.string.event_transaction_finished),
    OPERATION_TIMEOUT(4003, R.string.event_operation_timeout);

    public final int eventCode;
    public final int resId;

    TransactionEventCode(int eventCode, int resId) {
        this.eventCode = eventCode;
        this.resId = resId;
    }
}
