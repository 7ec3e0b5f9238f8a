// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.response;

/** batchInfoArray holds the batch totals as one JSON object text. */
public class SettlementResultBean extends BaseResultBean {
    private String batchInfoArray;

    public String getBatchInfoArray() { return batchInfoArray; }
}
