// Stand-in for the card-reader payment service (another app, com.thoughtfocus.sunmi.service): no card reader here.
package com.thoughtfocus.sunmi.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.thoughtfocus.sunmi.aidl.server.IServer;
import com.thoughtfocus.sunmi.aidl.server.IServerCallback;
import com.thoughtfocus.sunmi.aidl.server.TeldaRioBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes a transaction as the card was read at once, keeps the orders it made, completes (adding the tips difference
 * it is sent in units) and voids authorised ones, and reports each outcome to the registered callbacks, from a
 * thread of its own, as a call from another process arrives.
 */
public class Server extends IServer.Stub {
    private static final int AUTHORIZATION = 4;
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private final Map<String, IServerCallback> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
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
        // This stub approves the authorisation at once with no card read, whereas the payment
        // service reads a card in its reader first.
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

    private void result(String orderNo) {
        JsonObject json = detail(orderNo, orders.get(orderNo));
        json.addProperty("responseCode", "000");
        callBack(callback -> callback.onResult(json.toString()));
    }

    private void returnMsg(String msg) {
        callBack(callback -> callback.onReturnMsg(msg));
    }

    private interface Call {
        void on(IServerCallback callback) throws android.os.RemoteException;
    }

    /** Makes the call on each callback registered now, from a thread of its own. */
    private void callBack(Call call) {
        List<IServerCallback> registered;
        synchronized (callbacks) {
            registered = new ArrayList<>(callbacks.values());
        }
        caller.execute(() -> {
            try {
                for (IServerCallback callback : registered) {
                    call.on(callback);
                }
            } catch (android.os.RemoteException e) {
                // the caller is gone
            }
        });
    }
}
