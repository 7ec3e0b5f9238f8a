// Stand-in for the card-reader payment service (another app, com.thoughtfocus.sunmi.service): no card reader here.
package com.thoughtfocus.sunmi.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.thoughtfocus.sunmi.aidl.server.IServer;
import com.thoughtfocus.sunmi.aidl.server.IServerCallback;
import com.thoughtfocus.sunmi.aidl.server.TeldaRioBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes a transaction as the card was read at once, keeps the orders it made, completes (adding the tips difference
 * it is sent in units) and voids authorised ones, and reports each outcome to the registered callbacks.
 */
public class Server extends IServer.Stub {
    private static final int AUTHORIZATION = 4;
    private final Map<String, IServerCallback> callbacks = new LinkedHashMap<>();
    private final Map<String, TeldaRioBean> orders = new HashMap<>();

    @Override
    public String connectServer(String name) {
        return "connected " + name;
    }

    @Override
    public void registerCallback(String id, IServerCallback callback) {
        callbacks.put(id, callback);
    }

    @Override
    public void unregisterCallback(String id, IServerCallback callback) {
        callbacks.remove(id, callback);
    }

    @Override
    public void transactionProcess(TeldaRioBean bean, int type) throws android.os.RemoteException {
        if (type != AUTHORIZATION) {
            returnMsg("Unknown transaction type " + type);
            return;
        }
        String orderNo = String.format("%06d", orders.size() + 1);
        bean.setTransType("Authorization");
        orders.put(orderNo, bean);
        result(orderNo);
    }

    @Override
    public String getPayDetailByOrderNo(String orderNo) {
        TeldaRioBean bean = orders.get(orderNo);
        return bean == null ? null : detail(orderNo, bean).toString();
    }

    @Override
    public void transactionProcess_Completion(String orderNo, String amount) throws android.os.RemoteException {
        TeldaRioBean bean = authorised(orderNo);
        if (bean != null) {
            bean.setTips(bean.getTips() + new BigDecimal(amount).movePointRight(2).longValueExact());
            bean.setTransType("Completion");
            result(orderNo);
        }
    }

    @Override
    public void transactionProcess_Void(String orderNo, String amount) throws android.os.RemoteException {
        TeldaRioBean bean = authorised(orderNo);
        if (bean != null) {
            bean.setTransType("Void");
            result(orderNo);
        }
    }

    @Override
    public void printReceipt(String orderNo, int copies) {
        if (!orders.containsKey(orderNo)) {
            throw new IllegalArgumentException("Unknown order " + orderNo);
        }
    }

    private TeldaRioBean authorised(String orderNo) throws android.os.RemoteException {
        TeldaRioBean bean = orders.get(orderNo);
        if (bean == null || !"Authorization".equals(bean.getTransType())) {
            returnMsg("Order " + orderNo + (bean == null ? " not found" : " is " + bean.getTransType()));
            return null;
        }
        return bean;
    }

    private static JsonObject detail(String orderNo, TeldaRioBean bean) {
        JsonObject json = new Gson().toJsonTree(bean).getAsJsonObject();
        json.addProperty("orderNo", orderNo);
        return json;
    }

    private void result(String orderNo) throws android.os.RemoteException {
        JsonObject json = detail(orderNo, orders.get(orderNo));
        json.addProperty("responseCode", "000");
        for (IServerCallback callback : new ArrayList<>(callbacks.values())) {
            callback.onResult(json.toString());
        }
    }

    private void returnMsg(String msg) throws android.os.RemoteException {
        for (IServerCallback callback : new ArrayList<>(callbacks.values())) {
            callback.onReturnMsg(msg);
        }
    }
}
