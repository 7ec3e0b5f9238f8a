/*
 * Connection events: connected, waiting, or disconnected with a code and message.
 */
package com.sunmi.payment.l3andremoteroutersdk.callback;

public interface ConnectCallback {
    void onConnect();

    void onDisconnect(int code, String msg);

    void onWaitingConnect();
}
