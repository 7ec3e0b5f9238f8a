// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.bean;

import java.util.Map;

public class TransactionInfo {
    private Map<String, String> extendField;

    public Map<String, String> getExtendField() { return extendField; }
    public void setExtendField(Map<String, String> extendField) { this.extendField = extendField; }
}
