// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.helper.remote;

/** The request now pending on the remote link. */
public enum RunMethod {
    NONE, INIT, GET_CHANNEL, TRANSACTION
}
