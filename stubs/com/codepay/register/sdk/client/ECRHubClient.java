// Stand-in for the CodePay ECR SDK (com.codepay.register.sdk, vendor SDK not served): the link to the payment terminal.
package com.codepay.register.sdk.client;

import android.content.Context;

import com.codepay.register.sdk.client.payment.Payment;
import com.codepay.register.sdk.client.payment.PaymentResponseParams;
import com.codepay.register.sdk.listener.ECRHubConnectListener;
import com.codepay.register.sdk.listener.ECRHubResponseCallBack;
import com.codepay.register.sdk.util.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The register's WebSocket link to the payment app on the terminal: one request at a time, a JSON object
 * {topic, app_id, biz_data} answered by {response_code, response_msg, biz_data}. Callbacks come on the link's thread.
 */
public class ECRHubClient {
    private static final ECRHubClient INSTANCE = new ECRHubClient();
    private static final Gson GSON = new Gson();
    private ECRHubConnectListener listener;
    private WebSocketClient link;
    private ECRHubResponseCallBack pending;

    public static ECRHubClient getInstance() {
        return INSTANCE;
    }

    public void init(ECRHubConfig config, ECRHubConnectListener listener, Context context, Constants.ECRHubType type) {
        this.listener = listener;
    }

    /** Opens the link to the address, e.g. "ws://127.0.0.1:35779"; the listener hears how it went. */
    public synchronized void connect(String url) throws Exception {
        if (link != null) {
            link.close();
        }
        ECRHubConnectListener heard = listener;
        link = new WebSocketClient(new URI(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                heard.onConnect();
            }

            @Override
            public void onMessage(String message) {
                ECRHubResponseCallBack callBack = take(this);
                if (callBack != null) {
                    callBack.onSuccess(GSON.fromJson(message, PaymentResponseParams.class));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                ECRHubResponseCallBack callBack = take(this);
                if (callBack != null) {
                    callBack.onError(String.valueOf(code), "link closed: " + reason);
                }
                heard.onDisconnect();
            }

            @Override
            public void onError(Exception e) {
                heard.onError("-1", String.valueOf(e.getMessage()));
            }
        };
        link.connect();
    }

    public Payment getPayment() {
        return new Payment(this);
    }

    /** Sends one request; an open link that is busy, or no open link, answers onError. */
    public synchronized void send(String topic, JsonObject request, ECRHubResponseCallBack callBack) {
        if (link == null || !link.isOpen() || pending != null) {
            callBack.onError("-1", link == null || !link.isOpen() ? "not connected" : "busy");
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("topic", topic);
        message.add("app_id", request.get("app_id"));
        message.add("biz_data", request);
        pending = callBack;
        link.send(message.toString());
    }

    private synchronized ECRHubResponseCallBack take(WebSocketClient from) {
        ECRHubResponseCallBack callBack = from == link ? pending : null;
        if (callBack != null) {
            pending = null;
        }
        return callBack;
    }
}
