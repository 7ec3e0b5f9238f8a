// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.peripheries;

/** Why a peripheral could not do what it was asked. */
public class ProcessResult {
    private final String message;

    ProcessResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
