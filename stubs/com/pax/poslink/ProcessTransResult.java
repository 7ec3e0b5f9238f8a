// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

/** What ProcessTrans reports about the exchange with the terminal (the answer itself is in PaymentResponse). */
public class ProcessTransResult {
}
