// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client.payment;

/** A sale or refund as the register sends it to the terminal (amounts as decimal text, e.g. "12.50"). */
public class PaymentRequestParams {
    public String app_id;
    public String merchant_order_no;
    public String order_amount;
    public String tip_amount;
    public String pay_scenario;
    public boolean on_screen_signature;
    public boolean on_screen_tip;
    public int receipt_print_mode;
}
