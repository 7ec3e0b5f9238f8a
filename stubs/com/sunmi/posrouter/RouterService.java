// Stand-in for the payment router app (com.sunmi.posrouter, another app bound over AIDL) with its payment channels: no host, one card in its reader.
package com.sunmi.posrouter;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The router with the channels it was installed with. answer(request JSON) gives the result JSON and is the whole of
 * its transaction logic: it approves sales, auths and refunds with the card in its reader, captures, adjusts tips,
 * voids and refunds what it approved, reads the card, looks its transactions up (lists a page of PAGE_SIZE at
 * a time) and settles the open batch. The binder calls only carry it: init answers through InitCallback; a
 * transaction reports progress through IRouterCallback and then its result, from a thread of its own, as a call
 * from another process arrives. Amounts come in cents and go out as "12.34".
 */
public class RouterService extends IRouter.Stub {
    public static final String TSYS = "com.sunmi.pos.channel.tsys_pay";
    public static final int PAGE_SIZE = 2;
    static final String MID = "887000003193", DEVICE = "88700000319301";
    static final String PAN = "4012000033330026", HOLDER = "TEST/CARD", EXPIRY = "2812", SERVICE_CODE = "201";
    static final int CHIP = 2;

    private final List<String> channels;
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, List<Txn>> queries = new HashMap<>();

    public RouterService(String... channels) {
        this.channels = Arrays.asList(channels);
    }

    @Override
    public void init(IBinder callback) throws RemoteException {
        call(callback, "com.sunmi.posrouter.InitCallback", 1, 1, "init success");
    }

    @Override
    public String getChannels() {
        JsonArray list = new JsonArray();
        for (String channel : channels) {
            JsonObject bean = new JsonObject();
            bean.addProperty("channelPkg", channel);
            list.add(bean);
        }
        return list.toString();
    }

    @Override
    public void transaction(String channelPkg, String request, IBinder callback) {
        String token = "com.sunmi.posrouter.IRouterCallback";
        String name = text(JsonParser.parseString(request).getAsJsonObject(), "name");
        boolean card = Arrays.asList("Credit", "Debit", "Auth", "Refund Without Reference", "ReadCard").contains(name);
        new Thread(() -> {
            try {
                if (!channels.contains(channelPkg)) {
                    call(callback, token, 5, result("Q1", "Channel not installed: " + channelPkg, null).toString());
                    return;
                }
                if (card) {
                    call(callback, token, 1);
                    call(callback, token, 2, CHIP);
                }
                if ("Debit".equals(name)) {
                    call(callback, token, 3);
                }
                if (!"ReadCard".equals(name)) {
                    call(callback, token, 4);
                }
                call(callback, token, 5, answer(request));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** The result JSON for one request JSON (a transaction, query, card read or settlement bean). */
    public synchronized String answer(String request) {
        JsonObject req = JsonParser.parseString(request).getAsJsonObject();
        String name = text(req, "name"), orderId = text(req, "orderId");
        JsonObject amounts = obj(req, "amounts");
        long amount = num(amounts, "AMOUNT"), tip = num(amounts, "TIP"), tax = num(amounts, "TAX");
        JsonObject ids = req.has("transactionInfo") ? obj(obj(req, "transactionInfo"), "extendField") : obj(req, "searchParameter");
        Txn origin = find(text(ids, "originTransactionId"), text(ids, "originOrderId"));
        boolean needsOrigin = Arrays.asList("Capture", "Tip Adjustment", "Void Only", "Refund With Reference", "Transaction Inquiry").contains(name);
        if (needsOrigin && origin == null) {
            return result("25", "Original transaction not found", null).toString();
        }
        if (needsOrigin && !name.equals("Transaction Inquiry")
                && (origin.settled || origin.left() == 0 || origin.type.equals("Refund") && !name.equals("Void Only"))) {
            return result("12", "Original transaction is settled, voided or a refund", null).toString();
        }
        Map<String, String> detail;
        switch (name == null ? "" : name) {
            case "Credit":
            case "Debit":
            case "Auth":
            case "Refund Without Reference":
                if (amount <= 0) {
                    return result("13", "Invalid amount", null).toString();
                }
                detail = add(name.startsWith("Refund") ? "Refund" : name, orderId, amount, tip, tax).detail();
                if (name.startsWith("Refund")) {
                    detail.put("returnedAmount", money(amount));
                }
                break;
            case "Capture":
                origin.amount = amount > 0 ? amount : origin.amount;
                origin.tip = tip;
                origin.tax = tax > 0 ? tax : origin.tax;
                origin.captured = true;
                detail = origin.detail();
                break;
            case "Tip Adjustment":
                origin.tip = tip;
                detail = origin.detail();
                break;
            case "Void Only": {
                // A full void comes with AMOUNT 0.
                long voiding = amount == 0 ? origin.left() : amount;
                if (voiding > origin.left()) {
                    return result("13", "Invalid amount", null).toString();
                }
                origin.voided += voiding;
                detail = origin.detail();
                detail.put("voidedAmount", money(voiding));
                break;
            }
            case "Refund With Reference":
                if (amount <= 0 || amount > origin.left() - origin.refunded) {
                    return result("13", "Invalid amount", null).toString();
                }
                origin.refunded += amount;
                detail = add("Refund", orderId, amount, tip, tax).detail();
                detail.put("returnedAmount", money(amount));
                break;
            case "ReadCard":
                detail = new HashMap<>();
                detail.put("track1", "B" + PAN + "^" + HOLDER + "^" + EXPIRY + SERVICE_CODE);
                detail.put("track2", PAN + "=" + EXPIRY + SERVICE_CODE);
                detail.put("cardNumber", PAN);
                detail.put("cardHolderName", HOLDER);
                detail.put("cardServiceCode", SERVICE_CODE);
                break;
            case "Transaction Inquiry":
                detail = origin.detail();
                break;
            case "Transaction List Inquiry":
                return page(req, ids);
            case "Settlement":
                return settle().toString();
            default:
                return result("12", "Unknown transaction " + name, null).toString();
        }
        return result("00", "Approved", detail).toString();
    }

    /** Page 0 picks the transactions in the date range and a factor for them; later pages need that factor. */
    private String page(JsonObject req, JsonObject search) {
        String from = text(search, "fromDate"), to = text(search, "toDate"), factor = text(req, "pageEncryptionFactor");
        int page = (int) num(req, "page");
        List<Txn> rows = page == 0 ? new ArrayList<>() : queries.get(factor);
        if (page == 0) {
            for (Txn txn : txns) {
                if ((from == null || txn.time.compareTo(from) >= 0) && (to == null || txn.time.compareTo(to) <= 0)) {
                    rows.add(txn);
                }
            }
            factor = UUID.randomUUID().toString();
            queries.put(factor, rows);
        }
        int totalPage = rows == null ? 0 : (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 0 || page > 0 && page >= totalPage) {
            return result("14", "Invalid page", null).toString();
        }
        JsonObject out = result("00", "Approved", null);
        JsonArray infos = new JsonArray();
        for (Txn txn : rows.subList(page * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE + PAGE_SIZE))) {
            JsonObject info = new JsonObject();
            info.add("extendField", json(txn.detail()));
            infos.add(info);
        }
        out.addProperty("totalPage", totalPage);
        out.addProperty("page", page);
        out.addProperty("pageEncryptionFactor", factor);
        out.add("transactionInfos", infos);
        return out.toString();
    }

    /** Closes the batch: sales (captured auths among them) and refunds, less what was voided. */
    private JsonObject settle() {
        long saleCount = 0, saleAmount = 0, returnCount = 0, returnAmount = 0;
        for (Txn txn : txns) {
            if (txn.settled || txn.type.equals("Auth") && !txn.captured) {
                continue;
            }
            txn.settled = true;
            if (txn.left() > 0 && txn.type.equals("Refund")) {
                returnCount++;
                returnAmount += txn.left();
            } else if (txn.left() > 0) {
                saleCount++;
                saleAmount += txn.left();
            }
        }
        Map<String, String> batch = new HashMap<>();
        batch.put("transactionMID", MID);
        batch.put("deviceID", DEVICE);
        batch.put("saleCount", "" + saleCount);
        batch.put("saleAmount", money(saleAmount));
        batch.put("returnCount", "" + returnCount);
        batch.put("returnAmount", money(returnAmount));
        JsonObject out = result("00", "Approved", null);
        out.addProperty("batchInfoArray", json(batch).toString());
        return out;
    }

    private Txn add(String type, String orderId, long amount, long tip, long tax) {
        Txn txn = new Txn();
        txn.id = String.format(Locale.US, "%012d", txns.size() + 1);
        txn.type = type;
        txn.orderId = orderId;
        txn.amount = amount;
        txn.tip = tip;
        txn.tax = tax;
        txn.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        txns.add(txn);
        return txn;
    }

    private Txn find(String transactionId, String orderId) {
        for (Txn txn : txns) {
            if (transactionId != null ? transactionId.equals(txn.id) : orderId != null && orderId.equals(txn.orderId)) {
                return txn;
            }
        }
        return null;
    }

    static final class Txn {
        String id, type, orderId, time;
        long amount, tip, tax, voided, refunded;
        boolean captured, settled;

        long left() {
            return amount + tip - voided;
        }

        Map<String, String> detail() {
            Map<String, String> d = new HashMap<>();
            d.put("currency", "USD");
            d.put("transactionMID", MID);
            d.put("deviceID", DEVICE);
            d.put("transactionId", id);
            d.put("authCode", "A" + id.substring(7));
            d.put("hostReferenceNumber", id);
            d.put("transactionDate", time.substring(0, 10));
            d.put("transactionTime", time.substring(11));
            d.put("transactionTimestamp", time.replace(' ', 'T'));
            d.put("cardType", "VISA");
            d.put("maskedCardNumber", PAN.substring(0, 6) + "******" + PAN.substring(12));
            d.put("transactionType", type);
            d.put("transactionStatus", left() == 0 ? "Voided" : voided > 0 ? "Partially Voided" : captured ? "Captured" : "Approved");
            d.put("externalReferenceID", orderId);
            d.put("transactionAmount", money(amount));
            d.put("tip", money(tip));
            d.put("tipAmount", money(tip));
            d.put("salesTax", money(tax));
            d.put("processedAmount", money(left()));
            d.put("totalAmount", money(amount + tip));
            return d;
        }
    }

    static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    static JsonObject result(String code, String msg, Map<String, String> extendField) {
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", code);
        out.addProperty("resultMsg", msg);
        if (extendField != null) {
            JsonObject info = new JsonObject();
            info.add("extendField", json(extendField));
            out.add("transactionInfo", info);
        }
        return out;
    }

    static JsonObject json(Map<String, String> map) {
        JsonObject out = new JsonObject();
        map.forEach(out::addProperty);
        return out;
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** One call on a callback binder: the interface token, then each argument (int or String). */
    static void call(IBinder binder, String token, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(token);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            binder.transact(code, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
