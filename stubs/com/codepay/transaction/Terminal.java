// Stand-in for the CodePay payment app (another app, reached by the intent com.codepay.transaction.call on this device
// and over the ECR link on the payment terminal): no card reader here.
package com.codepay.transaction;

import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

/** The payment terminal's ECR link: a WebSocket server on this machine's loopback answering {topic, biz_data}. */
public class Terminal extends WebSocketServer {
    private static Terminal running;

    private Terminal(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the terminal once; where the port is taken already (a terminal started earlier), that one answers. */
    public static synchronized void start(int port) {
        if (running == null) {
            running = new Terminal(port);
            running.start();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(PaymentApp.answer(JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("biz_data"), "0")
                .toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
