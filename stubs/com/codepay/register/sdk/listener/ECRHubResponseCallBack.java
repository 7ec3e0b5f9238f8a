// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.listener;

import com.codepay.register.sdk.client.payment.PaymentResponseParams;

public interface ECRHubResponseCallBack {
    void onError(String err, String errMsg);

    void onSuccess(PaymentResponseParams responseParams);
}
