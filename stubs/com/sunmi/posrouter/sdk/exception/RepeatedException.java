// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.exception;

/** Thrown when a request is made while another of the same kind is still pending. */
public class RepeatedException extends Exception {
    public RepeatedException() {
        super("a request is already running");
    }
}
