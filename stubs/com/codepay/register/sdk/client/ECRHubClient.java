// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client;

import android.content.Context;

import com.codepay.register.sdk.client.payment.Payment;
import com.codepay.register.sdk.listener.ECRHubConnectListener;
import com.codepay.register.sdk.util.Constants;

public class ECRHubClient {
    private static final ECRHubClient INSTANCE = new ECRHubClient();

    public static ECRHubClient getInstance() {
        return INSTANCE;
    }

    public void init(ECRHubConfig config, ECRHubConnectListener listener, Context context, Constants.ECRHubType type) {
    }

    public void connect(String url) {
        throw new UnsupportedOperationException("no terminal link yet");
    }

    public Payment getPayment() {
        return new Payment();
    }
}
