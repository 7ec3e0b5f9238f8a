package com.cyteno.flutter_pos.codepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.jaltedex.smartpos.JalteDexSdk;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CodepayPluginTest {
    /** An 8x4 PNG. */
    private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAGElEQVR4nGP4//8/AwMDJsmAVRREkqwDAFeLL9HtLfHPAAAAAElFTkSuQmCC";
    private DartExecutor dart;

    @Before
    public void setUp() {
        dart = Runner.start();
    }

    private Map<?, ?> codepay(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // keysAndValues must have an even length; an odd count throws
        // ArrayIndexOutOfBoundsException when reading i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A reply that is not a map throws ClassCastException here; a map without "success" gives
        // null.
        return (Map<?, ?>) ((Map<?, ?>) Runner.call(dart, "codepay", method, arguments)).get("success");
    }

    /** An approved answer: the amounts asked, the card's last four digits, the payment app's transaction number. */
    private static void assertApproved(double total, double tip, Map<?, ?> answer) {
        assertEquals("000", answer.get("resultCode"));
        // Amounts come back as doubles, so the expected totals are written as doubles, such as
        // 14.5.
        assertEquals(total, answer.get("totalAmount"));
        assertEquals(tip, answer.get("tipAmount"));
        assertEquals("0010", answer.get("cardNum"));
        // The check is only that the two keys hold the same value.
        assertEquals(answer.get("transactionNumber"), answer.get("ecrRefNum"));
    }

    private static void assertCancelled(String order, Map<?, ?> answer) {
        assertEquals(Map.of("resultCode", "E01", "resultTxt", "Cancelled: order " + order + " was taken already"), answer);
    }

    @Test
    public void answersPlatformVersion() {
        assertEquals(Map.of("success", "Android " + Build.VERSION.RELEASE), Runner.call(dart, "codepay", "getPlatformVersion", null));
    }

    @Test
    public void startAuthIsApprovedThenCancelledForATakenOrder() {
        assertApproved(30.0, 0.0, codepay("startAuth", "saleAmount", "30.00", "ecrRefNum", "auth-1"));
        // The same ecrRefNum with the same amount is still cancelled, so the order key alone
        // decides.
        assertCancelled("auth-1", codepay("startAuth", "saleAmount", "30.00", "ecrRefNum", "auth-1"));
    }

    @Test
    public void startTransactionIsApprovedWithItsTipThenCancelledForATakenOrder() {
        assertApproved(14.5, 2.0, codepay("startTransaction", "saleAmount", "12.50", "tipAmount", "2.00", "ecrRefNum", "sale-1"));
        // The amount differs from the first request (1.00 against 12.50), which shows the refusal
        // does not depend on the amount.
        assertCancelled("sale-1", codepay("startTransaction", "saleAmount", "1.00", "ecrRefNum", "sale-1"));
    }

    @Test
    public void startRefundIsApprovedThenCancelledForATakenOrder() {
        assertApproved(5.0, 0.0, codepay("startRefund", "refundAmount", "5.00", "ecrRefNum", "refund-1"));
        assertCancelled("refund-1", codepay("startRefund", "refundAmount", "5.00", "ecrRefNum", "refund-1"));
    }

    @Test
    public void startTransactionViaWsIsApprovedByTheTerminal() {
        // Worked total: a sale of 20.00 plus a tip of 3.00 gives 23.0.
        assertApproved(23.0, 3.0, codepay("startTransactionViaWs", "saleAmount", "20.00", "tipAmount", "3.00",
                "ecrRefNum", "ws-sale-1", "ipAddress", "127.0.0.1"));
    }

    @Test
    public void startRefundViaWsIsApprovedByTheTerminal() {
        assertApproved(4.0, 0.0, codepay("startRefundViaWs", "refundAmount", "4.00", "ecrRefNum", "ws-refund-1",
                "ipAddress", "127.0.0.1"));
    }

    @Test
    public void viaWsWhereNoTerminalAnswersGetsTheLinksError() {
        Map<String, String> refused = Map.of("resultCode", "-1", "resultTxt", "Connection refused");
        // Both ViaWs methods report a refused link the same way, with resultCode -1 and the link's
        // own message.
        assertEquals(refused, codepay("startTransactionViaWs", "saleAmount", "1.00", "ipAddress", "127.0.0.2"));
        assertEquals(refused, codepay("startRefundViaWs", "refundAmount", "1.00", "ipAddress", "127.0.0.2"));
        // Only the code is checked, since the message for an unresolvable host is not fixed here.
        assertEquals("500", codepay("startTransactionViaWs", "saleAmount", "1.00", "ipAddress", "no such host").get("resultCode"));
    }

    @Test
    public void aPaymentTheUserBacksOutOfIsAnswered() {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Dispatching with a reply callback does not wait for the answer, so the test can answer
        // the started activity first and read the reply afterwards.
        dart.dispatch("codepay", new MethodCall("startTransaction", Map.of("saleAmount", "1.00")), reply::set);
        // Idling lets the plugin start the payment activity, which the next step needs to find.
        shadowOf(Looper.getMainLooper()).idle();

        // The activity for the intent the plugin started gets RESULT_CANCELED with no data intent.
        shadowOf(Runner.activity).receiveResult(shadowOf(Runner.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        // A HashMap is used because Map.of rejects null values, and the expected reply has null
        // resultCode and resultTxt.
        Map<String, Object> nothing = new HashMap<>();
        nothing.put("resultCode", null);
        nothing.put("resultTxt", null);
        assertEquals(Map.of("success", nothing), reply.get());
    }

    @Test
    public void printsThePictureOnTheDevicesPrinter() throws Exception {
        // Reading the counter first means earlier prints in the same SDK instance don't affect the
        // difference.
        long before = JalteDexSdk.getInstance().getPrinter().getPrinterMileage();
        assertEquals(Map.of("message", "Success"), codepay("print", "printData", IMAGE));
        // One print of IMAGE must advance the mileage by exactly 4.
        assertEquals(4, JalteDexSdk.getInstance().getPrinter().getPrinterMileage() - before);
        // Empty printData gets a message and nothing is printed.
        assertEquals(Map.of("message", "printData is empty"), codepay("print", "printData", ""));
    }
}
