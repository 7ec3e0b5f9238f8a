// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client.payment;

import com.codepay.register.sdk.client.ECRHubClient;
import com.codepay.register.sdk.listener.ECRHubResponseCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Sales and refunds sent over the client's link: the request's fields with trans_type 1 (sale) or 3 (refund). */
public class Payment {
    private static final Gson GSON = new Gson();
    private final ECRHubClient client;

    public Payment(ECRHubClient client) {
        this.client = client;
    }

    public void sale(PaymentRequestParams request, ECRHubResponseCallBack callBack) {
        send("1", request, callBack);
    }

    public void refund(PaymentRequestParams request, ECRHubResponseCallBack callBack) {
        send("3", request, callBack);
    }

    private void send(String transType, PaymentRequestParams request, ECRHubResponseCallBack callBack) {
        JsonObject bizData = GSON.toJsonTree(request).getAsJsonObject();
        bizData.addProperty("trans_type", transType);
        client.send("ecrhub.pay.order", bizData, callBack);
    }
}
