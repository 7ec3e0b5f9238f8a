// Stand-in for the Sunmi protocol framing SDK (com.sunmi.protocol.sdk, not served): called members only.
package com.sunmi.protocol.sdk.constant;

/** What a read callback is told: a whole package arrived, or part of one was lost or damaged. */
public enum StateCode {
    DATA_COMPLETE(0), DATA_MISSING(1);

    public final int stateCode;

    StateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
