// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client.payment;

/** The terminal's answer: response_code "0" for approved, and the transaction in biz_data. */
public class PaymentResponseParams {
    public String response_code;
    public String response_msg;
    public BizData biz_data;

    public static class BizData {
        public String order_amount;
        public String tip_amount;
        public String trans_no;
        public String auth_code;
        public String card_no;
        public String pay_method_id;
        public String merchant_no;
    }
}
