// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

/** The terminal's answer; every field is a string, empty when the terminal has nothing to say. */
public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String Message = "";
    public String AuthCode = "";
    public String RefNum = "";
    public String ApprovedAmount = "";
    public String ApprovedTipAmount = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String ExtData = "";
    public String SignData = "";
}
