// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

/** A transaction for the terminal: amounts in cents, TransType 2 sale or 10 tip adjust. */
public class PaymentRequest {
    public int TenderType;
    public int TransType;
    public String Amount;
    public String TipAmt;
    public String ECRRefNum;
    public String InvNum;
    public String OrigRefNum;
    public String ExtData;
}
