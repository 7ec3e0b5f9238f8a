// Stand-in for the CodePay payment app (another app, reached by the intent com.codepay.transaction.call on this device
// and over the ECR link on the payment terminal): no card reader here.
package com.codepay.transaction;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Pays an order (trans_type 1 sale, 3 refund, 4 pre-authorization) on the card it holds: the answer carries the order
 * and tip amounts asked, a transaction number and an auth code of its own, the card's masked number and brand. An order
 * number it has taken already is cancelled, as the cashier would.
 */
public final class PaymentApp {
    static final String CANCELLED = "E01";
    private static final Set<String> ORDERS = new HashSet<>();
    private static int transactions;

    private PaymentApp() {
    }

    /** The answer to a request's biz_data: {response_code, response_msg, biz_data}, approved with the code given. */
    static synchronized JsonObject answer(JsonObject request, String approved) {
        JsonObject answer = new JsonObject();
        String order = request.get("merchant_order_no").getAsString();
        if (!ORDERS.add(order)) {
            answer.addProperty("response_code", CANCELLED);
            answer.addProperty("response_msg", "Cancelled: order " + order + " was taken already");
            return answer;
        }
        JsonObject bizData = new JsonObject();
        for (String key : new String[] {"trans_type", "merchant_order_no", "order_amount", "tip_amount"}) {
            if (request.has(key)) {
                bizData.add(key, request.get(key));
            }
        }
        bizData.addProperty("trans_no", String.format("%08d", ++transactions));
        bizData.addProperty("auth_code", String.format("%06d", Math.floorMod((order + bizData).hashCode(), 1000000)));
        bizData.addProperty("card_no", "476173******0010");
        bizData.addProperty("pay_method_id", "Visa");
        bizData.addProperty("merchant_no", "100000000001");
        answer.addProperty("response_code", approved);
        answer.addProperty("response_msg", "Approved");
        answer.add("biz_data", bizData);
        return answer;
    }
}
