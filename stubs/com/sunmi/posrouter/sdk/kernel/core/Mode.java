// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.core;

/** Where the router runs: on this device, or on the far side of an ECR link. */
public enum Mode {
    LOCAL, REMOTE
}
