/*
 * Tests the sunmi_sierra channel, whose replies are JSON strings under "success" that Gson parses
 * into objects. setUp makes purchase p1 of 2500 with a 300 tip before each test, so the void, tip
 * adjustment and batch close tests work on that order. approved() checks responseCode "00" and the
 * orderId, then returns data.response. One test binds its own Binder as the payment service and
 * checks that a finished answer with an empty result code still reaches Dart.
 */
package com.cyteno.sunmi.sierra.sunmi_sierra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.cyteno.flutter_pos.MainActivity;
import com.sunmi.tsys.sierra.PaymentService;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SunmiSierraPluginTest {
    private DartExecutor dart;
    private JsonObject purchase;

    @Before
    public void setUp() {
        dart = Runner.start();
        // Amounts and tips are integers, and the tip is sent apart from paidAmount.
        purchase = call("purchase", Map.of("uuid", "p1", "paidAmount", 2500, "tips", 300));
    }

    private JsonObject call(String method, Map<String, Object> args) {
        Object reply = Runner.call(dart, "sunmi_sierra", method, args);
        // The success value is a JSON text, not a map, so it is parsed before any field is read.
        return JsonParser.parseString((String) ((Map<?, ?>) reply).get("success")).getAsJsonObject();
    }

    /** The payment app's response in an approved reply. */
    private static JsonObject approved(JsonObject reply, String orderId) {
        assertEquals("00", reply.get("responseCode").getAsString());
        // The payment app's own fields sit under data.response, not at the top level.
        JsonObject response = reply.getAsJsonObject("data").getAsJsonObject("response");
        assertEquals(orderId, response.get("orderId").getAsString());
        return response;
    }

    @Test
    public void answersPlatformVersion() {
        assertEquals(Map.of("success", "Android " + Build.VERSION.RELEASE),
                Runner.call(dart, "sunmi_sierra", "getPlatformVersion", null));
    }

    @Test
    public void purchaseApprovesTheAmountAndTips() {
        JsonObject response = approved(purchase, "p1");
        assertEquals(2500, response.get("approvedAmount").getAsLong());
        assertEquals(300, response.get("approvedTip").getAsLong());
        assertEquals("purchase", purchase.getAsJsonObject("data").get("action").getAsString());
    }

    @Test
    public void preAuthorizationApprovesTheAmount() {
        JsonObject reply = call("preAuthorization", Map.of("uuid", "a1", "amount", 4000));
        assertEquals(4000, approved(reply, "a1").get("approvedAmount").getAsLong());
    }

    @Test
    public void tipAdjustmentSetsTheTipOfThePurchase() {
        JsonObject reply = call("tipAdjustment", Map.of("uuid", "t1", "transactionOrderId", "p1", "tips", 500));
        assertEquals(500, approved(reply, "t1").get("approvedTip").getAsLong());
        // Worked total: after the tip change the batch holds 2500 + 500 = 3000, so the new tip
        // replaces the 300 and is not added to it.
        assertEquals("Batch closed: 1 sales 3000, 0 returns 0",
                approved(call("batchClose", Map.of("uuid", "b1")), "b1").get("resultMsg").getAsString());
    }

    @Test
    public void voidTransactionVoidsThePurchaseOnce() {
        JsonObject reply = call("voidTransaction", Map.of("uuid", "v1", "transactionOrderId", "p1"));
        // The void approves the amount without the tip; a second void of the same order answers
        // 25.
        assertEquals(2500, approved(reply, "v1").get("approvedAmount").getAsLong());
        assertEquals("25", call("voidTransaction", Map.of("uuid", "v2", "transactionOrderId", "p1"))
                .get("responseCode").getAsString());
    }

    @Test
    public void batchCloseTotalsThePurchasesAndClosesTheBatch() {
        call("purchase", Map.of("uuid", "p2", "paidAmount", 1000, "tips", 0));
        // Worked total: (2500 + 300) + (1000 + 0) = 3800 over 2 sales. Closing again finds an
        // empty batch.
        assertEquals("Batch closed: 2 sales 3800, 0 returns 0",
                approved(call("batchClose", Map.of("uuid", "b1")), "b1").get("resultMsg").getAsString());
        assertEquals("Batch closed: 0 sales 0, 0 returns 0",
                approved(call("batchClose", Map.of("uuid", "b2")), "b2").get("resultMsg").getAsString());
    }

    @Test
    public void aFinishedAnswerWithNoResultCodeIsStillAnswered() throws Exception {
        // A payment app that ends each request at once, with no result code.
        Binder app = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The token has to match the one the caller wrote, and it must be read before the
                // request string that follows it.
                data.enforceInterface("com.sunmi.payment.l3aidl.IL3Aidl");
                JsonObject request = JsonParser.parseString(data.readString()).getAsJsonObject();
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.sunmi.payment.l3aidl.IL3CallbackAidl");
                // request.get("action") gives the JSON element, so its text is already quoted when
                // put into the answer.
                answer.writeString("{\"action\":" + request.get("action") + ",\"eventCode\":4002,\"response\":{\"resultCode\":\"\"}}");
                // The callback binder is read after the string, in the order the parcel was
                // written. The answer is sent on it before this transaction returns.
                data.readStrongBinder().transact(1, answer, Parcel.obtain(), 0);
                // The caller reads its reply as a normal return only if no exception is marked in
                // it.
                reply.writeNoException();
                return true;
            }
        };
        // Robolectric answers a bind for this action and package with the Binder above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.teldario.action").setPackage("com.sunmi.tsys.sierra"),
                new ComponentName("com.sunmi.tsys.sierra", PaymentService.class.getName()), app);
        // A new activity is built after the binding is registered, so its plugin binds to this
        // Binder. Idling then delivers the connection.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        shadowOf(Looper.getMainLooper()).idle();

        // Each of the five methods returns the finished answer with its empty responseCode instead
        // of waiting for another result.
        assertEquals("", call("purchase", Map.of("uuid", "e1", "paidAmount", 100, "tips", 0)).get("responseCode").getAsString());
        assertEquals("", call("voidTransaction", Map.of("uuid", "e2", "transactionOrderId", "p1")).get("responseCode").getAsString());
        assertEquals("", call("preAuthorization", Map.of("uuid", "e3", "amount", 100)).get("responseCode").getAsString());
        assertEquals("", call("tipAdjustment", Map.of("uuid", "e4", "transactionOrderId", "p1", "tips", 1)).get("responseCode").getAsString());
        assertEquals("", call("batchClose", Map.of("uuid", "e5")).get("responseCode").getAsString());
    }

    @Test
    public void theAppRefusesAnOrderItDoesNotHold() {
        JsonObject reply = call("tipAdjustment", Map.of("uuid", "t2", "transactionOrderId", "nope", "tips", 100));
        // An unknown order is refused with 25, and the app's message is found under data.response.
        assertEquals("25", reply.get("responseCode").getAsString());
        assertEquals("Order not found", reply.getAsJsonObject("data").getAsJsonObject("response")
                .get("resultMsg").getAsString());
    }
}
