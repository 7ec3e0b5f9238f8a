// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

/** Carries the same fields as a purchase reply. */
public class CaptureResponseBean extends PurchaseResponseBean {
}
