// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.listener;

public interface ECRHubConnectListener {
    void onConnect();

    void onDisconnect();

    void onError(String err, String msg);
}
