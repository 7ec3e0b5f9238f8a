package com.thoughtfocus.sunmi.aidl.server;

import com.thoughtfocus.sunmi.aidl.server.IServerCallback;
import com.thoughtfocus.sunmi.aidl.server.TeldaRioBean;

/** The card-reader payment service (another app): transactions, order details, completion, void, receipts. */
interface IServer {
    String connectServer(String name);
    void registerCallback(String id, IServerCallback callback);
    void unregisterCallback(String id, IServerCallback callback);
    void transactionProcess(in TeldaRioBean bean, int type);
    String getPayDetailByOrderNo(String orderNo);
    void transactionProcess_Completion(String orderNo, String amount);
    void transactionProcess_Void(String orderNo, String amount);
    void printReceipt(String orderNo, int copies);
}
