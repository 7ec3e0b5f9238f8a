// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client.payment;

import com.codepay.register.sdk.listener.ECRHubResponseCallBack;

public class Payment {
    public void sale(PaymentRequestParams request, ECRHubResponseCallBack callBack) {
    }

    public void refund(PaymentRequestParams request, ECRHubResponseCallBack callBack) {
    }
}
