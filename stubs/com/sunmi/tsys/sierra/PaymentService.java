// Stand-in for the payment app com.sunmi.tsys.sierra (another app on the device): its IL3Aidl service, a test card in its reader.
package com.sunmi.tsys.sierra;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes IL3Aidl's one call (code 1: the request JSON, an IL3CallbackAidl binder), then, once the main thread has run,
 * sends on the binder from a thread of its own (as a call from another process arrives) progress events and the
 * finished response for the request's action. It approves what it is asked,
 * keeps its open batch, acts on a transaction of it by order id or transaction id, and refuses an order it does not
 * hold (25). cancel_transaction cancels the requests taken and not answered yet.
 */
public class PaymentService extends Binder {
    private static final int CARD_READ = 1001, PROCESSING = 1002, CANCELLED = 4000, FINISHED = 4002;
    /**
     * The card data here is one fixed test card in this stub, whereas the payment app reads the
     * card presented in its reader.
     */
    private static final String PAN = "4111111111111111", HOLDER = "TEST/CARDHOLDER", EXPIRY = "2912", SERVICE = "101";
    private static final List<String> CARD = Arrays.asList("purchase", "pre_authorization", "independent_refund",
            "read_card", "balance_inquiry", "card_authentication", "force_authorization");
    private static final List<String> STEPS = Arrays.asList("init", "balance_inquiry", "card_authentication",
            "force_authorization", "incremental_authorization", "merchant_info", "pin_pad", "reprint",
            "apply_signature", "get_signature", "custom_dialog");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private final List<JsonObject> batch = new ArrayList<>();
    private final Set<JsonObject> waiting = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private int sequence;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.sunmi.payment.l3aidl.IL3Aidl");
        JsonObject req = JsonParser.parseString(data.readString()).getAsJsonObject();
        IBinder callback = data.readStrongBinder();
        boolean cancels = "cancel_transaction".equals(str(req, "action")) && !waiting.isEmpty();
        if (cancels) {
            waiting.clear();
        } else {
            waiting.add(req);
        }
        main.post(() -> caller.execute(() -> {
            try {
                answer(req, callback, cancels);
            } catch (RemoteException e) {
                // the caller is gone
            }
        }));
        reply.writeNoException();
        return true;
    }

    private void answer(JsonObject req, IBinder callback, boolean cancels) throws RemoteException {
        String action = str(req, "action");
        JsonObject in = req.getAsJsonObject("request");
        JsonObject out = new JsonObject();
        out.addProperty("orderId", str(in, "orderId"));
        out.addProperty("resultCode", "");
        out.addProperty("resultMsg", "");
        if (!cancels && !waiting.remove(req)) {
            out.addProperty("resultMsg", "Cancelled");
            send(callback, req, CANCELLED, "Transaction cancelled", out);
            return;
        }
        if (CARD.contains(action)) {
            send(callback, req, CARD_READ, "Card read", out);
        }
        send(callback, req, PROCESSING, "Processing", out);
        String code = "00", msg = "Approved";
        JsonObject t;
        switch (action) {
            case "purchase":
            case "pre_authorization":
            case "independent_refund":
                out = merge(approve(in, action.equals("independent_refund") ? "refund" : action), in);
                break;
            case "capture":
                t = find(in, "pre_authorization");
                if (t == null) {
                    code = null;
                    break;
                }
                t.addProperty("tranType", "capture");
                for (String k : new String[]{"Amount", "Tip", "Tax"}) {
                    t.addProperty("approved" + k, lng(in, k.toLowerCase()));
                }
                out = merge(t, in);
                break;
            case "void":
                t = find(in, "purchase", "pre_authorization", "capture");
                if (t == null) {
                    code = null;
                    break;
                }
                out = merge(t, in);
                if (!"full".equals(str(in, "voidType"))) {
                    out.addProperty("approvedAmount", lng(in, "amount"));
                }
                t.addProperty("tranType", "void");
                break;
            case "tip_adjustment":
                t = find(in, "purchase", "capture");
                if (t == null) {
                    code = null;
                    break;
                }
                t.addProperty("approvedTip", lng(in, "amount"));
                out = merge(t, in);
                break;
            case "refund":
                if (find(in, "purchase", "capture") == null) {
                    code = null;
                    break;
                }
                out = merge(approve(in, "refund"), in);
                break;
            case "transaction_history":
                JsonArray list = new JsonArray();
                boolean all = !in.has("oriOrderId") && !in.has("oriTransactionID");
                for (JsonObject each : batch) {
                    if (all || matches(each, in)) {
                        list.add(each);
                    }
                }
                out.add("transList", list);
                break;
            case "batch_transactions":
                long sales = 0, returns = 0;
                int saleCount = 0, returnCount = 0;
                for (JsonObject each : batch) {
                    String type = str(each, "tranType");
                    if (type.equals("purchase") || type.equals("capture")) {
                        saleCount++;
                        sales += lng(each, "approvedAmount") + lng(each, "approvedTip");
                    } else if (type.equals("refund")) {
                        returnCount++;
                        returns += lng(each, "approvedAmount");
                    }
                }
                batch.removeIf(each -> !str(each, "tranType").equals("pre_authorization"));
                msg = "Batch closed: " + saleCount + " sales " + sales + ", " + returnCount + " returns " + returns;
                break;
            case "read_card":
                out.addProperty("track1", "B" + PAN + "^" + HOLDER + "^" + EXPIRY + SERVICE);
                out.addProperty("track2", PAN + "=" + EXPIRY + SERVICE);
                out.addProperty("track3", "");
                out.addProperty("cardNumber", PAN);
                out.addProperty("cardServiceCode", SERVICE);
                out.addProperty("cardHolderName", HOLDER);
                break;
            case "cancel_transaction":
                if (!cancels) {
                    code = "12";
                    msg = "No transaction in progress";
                }
                break;
            default:
                if (!STEPS.contains(action)) {
                    code = "12";
                    msg = "Unsupported action " + action;
                }
        }
        if (code == null) {
            code = "25";
            msg = "Order not found";
        }
        out.addProperty("resultCode", code);
        out.addProperty("resultMsg", msg);
        send(callback, req, FINISHED, "Transaction finished", out);
    }

    /** A new transaction of the batch, approving the request's amount, tip and tax on the card in the reader. */
    private JsonObject approve(JsonObject in, String type) {
        JsonObject t = new JsonObject();
        t.addProperty("orderId", str(in, "orderId"));
        t.addProperty("transactionId", String.format("%06d", ++sequence));
        t.addProperty("approvalCode", String.format("A%05d", sequence));
        t.addProperty("tranType", type);
        t.addProperty("approvedAmount", lng(in, "amount"));
        t.addProperty("approvedTip", lng(in, "tip"));
        t.addProperty("approvedTax", lng(in, "tax"));
        t.addProperty("cardType", "VISA");
        t.addProperty("maskedPan", PAN.substring(0, 6) + "******" + PAN.substring(12));
        batch.add(t);
        return t;
    }

    /** The transaction of the batch of one of these types that the request points at, or null. */
    private JsonObject find(JsonObject in, String... types) {
        for (JsonObject t : batch) {
            if (Arrays.asList(types).contains(str(t, "tranType")) && matches(t, in)) {
                return t;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject t, JsonObject in) {
        return t.get("orderId").equals(in.get("oriOrderId")) || t.get("transactionId").equals(in.get("oriTransactionID"));
    }

    /** The transaction's fields as the response to the request: its own order id. */
    private static JsonObject merge(JsonObject t, JsonObject in) {
        JsonObject out = t.deepCopy();
        out.addProperty("orderId", str(in, "orderId"));
        return out;
    }

    private static void send(IBinder callback, JsonObject req, int event, String text, JsonObject response)
            throws RemoteException {
        JsonObject resp = new JsonObject();
        resp.add("action", req.get("action"));
        resp.add("apiVersion", req.get("apiVersion"));
        resp.addProperty("eventCode", event);
        resp.addProperty("eventData", text);
        resp.add("response", response);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sunmi.payment.l3aidl.IL3CallbackAidl");
            data.writeString(resp.toString());
            callback.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static long lng(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsLong() : 0;
    }
}
