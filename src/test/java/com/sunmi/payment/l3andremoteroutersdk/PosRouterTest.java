/*
 * Drives the payment kernel in LOCAL mode to the router app, checking connection results and each
 * transaction kind from request to stored history or settlement. connect reports the first
 * connection event. send attaches a unique order id, waits for the finished answer and casts its
 * response to the caller's type. Some checks call TransactionRouter.callSync with JSON directly to
 * read transaction details and settlement totals. The router intent's binding is replaced through
 * the shadow application to make a connect fail or to reconnect.
 */
package com.sunmi.payment.l3andremoteroutersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sunmi.payment.l3andappcommon.constant.TransactionEventCode;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseBusinessReq;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.req.*;
import com.sunmi.payment.l3lib.resp.*;
import com.sunmi.posrouter.RouterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import app.router.TransactionRouter;
import host.Runner;
import teldario.payment.PaymentKernel;

/** The kernel's LOCAL path to the router app on the device (packageName com.sunmi.teldario), with Runner's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosRouterTest {
    /**
     * The component the router intent is bound to, used to replace the bound service or to remove
     * it from the package manager.
     */
    private static final ComponentName ROUTER = new ComponentName("com.sunmi.posrouter", "com.sunmi.posrouter.RouterService");
    private Application app;
    private SunmiPaymentSDKKernel kernel;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Runner.installDevice(app);
        kernel = SunmiPaymentSDKKernel.getInstance(app);
        // The kernels are singletons that outlive each test: start without a channel session.
        PaymentKernel.instance.channelSession = null;
    }

    /** What the last connect's callback heard. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /** "connected", or the code onDisconnect got. */
    private Object connect() throws InterruptedException {
        // Events from an earlier connect are cleared so the poll reads this connect's result; if a
        // waiting event comes first, it is returned as is.
        events.clear();
        Bundle params = new Bundle();
        params.putString("mode", "LOCAL");
        params.putString("packageName", "com.sunmi.teldario");
        kernel.connect(params, new ConnectCallback() {
            public void onConnect() { events.add("connected"); }
            public void onDisconnect(int code, String msg) { events.add(code); }
            public void onWaitingConnect() { events.add("waiting"); }
        });
        // The bind and its callback run on the main looper, so it is idled before polling; the
        // poll gives null if no event arrives within five seconds.
        shadowOf(Looper.getMainLooper()).idle();
        return events.poll(5, TimeUnit.SECONDS);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T send(BiConsumer<BaseReq, Callback> method, String action, BaseBusinessReq body) throws InterruptedException {
        BaseReq request = new BaseReq();
        request.action = action;
        request.apiVersion = "1";
        request.request = body;
        // nanoTime makes each order id unique, so two sends of the same action in one test never
        // share an id.
        body.orderId = action + "-" + System.nanoTime();
        BlockingQueue<BaseResp> answers = new LinkedBlockingQueue<>();
        method.accept(request, answers::add);
        // Only the first answer is taken; if none comes within five seconds it is null, and the
        // test fails on the next line.
        BaseResp answer = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(TransactionEventCode.TRANSACTION_FINISHED.eventCode, answer.eventCode);
        // The order id is compared only on approval; refused answers are not checked for it.
        if ("00".equals(answer.response.resultCode)) {
            assertEquals(body.orderId, answer.response.orderId);
        }
        // This is an unchecked cast: the caller's declared response type must match what the
        // action returns, or the assignment at the caller fails.
        return (T) answer.response;
    }

    /**
     * Amount, tip and tax are in minor units, since the router's JSON shows a 250 tip as 2.50.
     */
    private PurchaseResp purchase(String paymentType, long amount, long tip, long tax) throws InterruptedException {
        PurchaseRequest request = new PurchaseRequest();
        request.paymentType = paymentType;
        request.amount = amount;
        request.tip = tip;
        request.tax = tax;
        return send(kernel::purchase, "purchase", request);
    }

    @Test
    public void connectsOrTellsWhyNot() throws Exception {
        assertEquals("connected", connect());
        assertTrue(kernel.isConnected());
        // A RouterService built with no channel now answers the router intent, and connect reports
        // -101; once the component is removed from the package manager, connect reports -102.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Runner.ROUTER_INTENT, ROUTER, new RouterService());
        assertEquals(-101, connect());
        shadowOf(app.getPackageManager()).removeService(ROUTER);
        assertEquals(-102, connect());
    }

    @Test
    public void purchasesCreditAndDebitComeBackInHistoryPageByPage() throws Exception {
        connect();
        PurchaseResp credit = purchase("credit", 1234, 150, 80);
        assertEquals("00", credit.resultCode);
        assertEquals(1234, credit.approvedAmount);
        assertEquals(150, credit.approvedTip);
        assertEquals(80, credit.approvedTax);
        assertEquals("401200******0026", credit.maskedPan);
        for (int i = 1; i <= 4; i++) {
            // i from 1 to 4 gives debit 100, credit 200, debit 300 and credit 400, after the first
            // credit of 1234.
            assertEquals("00", purchase(i % 2 == 0 ? "credit" : "debit", 100 * i, 0, 0).resultCode);
        }
        TransactionHistoryInquiryRequest query = new TransactionHistoryInquiryRequest();
        // The wide date range takes in every transaction made in this test.
        query.fromDate = "2000-01-01 00:00:00";
        query.endDate = "2999-12-31 23:59:59";

        HistoryInquiryResp history = send(kernel::historyInquiry, "transaction_history", query);

        // Five transactions on pages of RouterService.PAGE_SIZE (2): all three pages, in order.
        assertEquals("00", history.resultCode);
        assertEquals(5, history.transList.size());
        assertEquals(credit.transactionId, history.transList.get(0).transactionId);
        assertEquals(150, history.transList.get(0).approvedTip);
        for (int i = 1; i <= 4; i++) {
            // The history reports capitalized types, Credit and Debit, where the requests used
            // lower case.
            assertEquals(i % 2 == 0 ? "Credit" : "Debit", history.transList.get(i).tranType);
            assertEquals(100 * i, history.transList.get(i).approvedAmount);
        }
    }

    @Test
    public void preAuthorizationIsCapturedAndTipsAdjusted() throws Exception {
        connect();
        PreAuthorizationRequest auth = new PreAuthorizationRequest();
        auth.amount = 2000;
        auth.tax = 100;
        // A pre-authorization of 2000 with 100 tax.
        PreAuthorizationResp authorized = send(kernel::preAuthorization, "pre_authorization", auth);
        assertEquals("00", authorized.resultCode);
        assertEquals(2000, authorized.approvedAmount);
        assertEquals(100, authorized.approvedTax);
        CaptureRequest capture = new CaptureRequest();
        capture.oriTransactionID = authorized.transactionId;
        capture.amount = 1800;
        capture.tip = 300;

        // The capture lowers the amount to 1800 and adds a 300 tip, while the tax set at
        // authorization is kept.
        CaptureResp captured = send(kernel::capture, "capture", capture);

        assertEquals("00", captured.resultCode);
        assertEquals(1800, captured.approvedAmount);
        assertEquals(300, captured.approvedTip);
        assertEquals(100, captured.approvedTax);
        TipAdjustmentRequest tip = new TipAdjustmentRequest();
        // The tip is adjusted on a plain credit purchase of 1000.
        tip.oriTransactionID = purchase("credit", 1000, 0, 0).transactionId;
        tip.amount = 250;

        TipAdjustmentResp adjusted = send(kernel::tipAdjustment, "tip_adjustment", tip);

        assertEquals("00", adjusted.resultCode);
        assertEquals(250, adjusted.approvedTip);
        // A tip adjustment of an authorization leaves it to be captured.
        tip.oriTransactionID = ((PreAuthorizationResp) send(kernel::preAuthorization, "pre_authorization", auth)).transactionId;
        assertEquals("00", ((TipAdjustmentResp) send(kernel::tipAdjustment, "tip_adjustment", tip)).resultCode);
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // The router is queried directly with a transactionInquiry JSON naming the authorization,
        // to see its state after the tip adjustment.
        new TransactionRouter().callSync("{\"action\":\"transactionInquiry\",\"orderId\":\"q1\",\"originTransactionId\":\""
                + tip.oriTransactionID + "\"}", answers::add);
        JsonObject inquiry = JsonParser.parseString(answers.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        // The status stays Approved, and the 250 tip appears as 2.50.
        assertEquals("Approved", inquiry.getAsJsonObject("transactionDetail").get("transactionStatus").getAsString());
        assertEquals("2.50", inquiry.getAsJsonObject("transactionDetail").get("tipAmount").getAsString());
    }

    @Test
    public void aConnectWithNoPaymentChannelIsTriedAgainAfterTheTimeout() throws Exception {
        // The first connect finds no payment channel and reports -101. The service is then swapped
        // for one built with RouterService.TSYS, and no new connect is called.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Runner.ROUTER_INTENT, ROUTER, new RouterService());
        assertEquals(-101, connect());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Runner.ROUTER_INTENT, ROUTER,
                new RouterService(RouterService.TSYS));

        // Advancing the main looper by a minute lets the kernel's retry run, and its callback
        // reports connected without another connect call.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60)); // the default timeout

        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        // Disconnecting keeps the singleton kernel from staying connected into the next test.
        kernel.disconnect();
    }

    @Test
    public void voidsPartlyThenFully() throws Exception {
        connect();
        VoidRequest partial = new VoidRequest();
        partial.oriTransactionID = purchase("credit", 1000, 0, 0).transactionId;
        partial.voidType = "partial";
        partial.amount = 300;
        // A partial void of 300 on a 1000 purchase.
        VoidResp first = send(kernel::void_, "void", partial);
        assertEquals("00", first.resultCode);
        assertEquals(300, first.approvedAmount);
        VoidRequest full = new VoidRequest();
        full.oriTransactionID = partial.oriTransactionID;
        full.voidType = "full";

        // A full void afterwards covers what is left: 1000 minus 300 gives 700. Voiding in full a
        // second time is refused with 12.
        VoidResp rest = send(kernel::void_, "void", full);
        VoidResp again = send(kernel::void_, "void", full);

        assertEquals("00", rest.resultCode);
        assertEquals(700, rest.approvedAmount);
        assertEquals("12", again.resultCode);
    }

    @Test
    public void refundsWithAndWithoutReference() throws Exception {
        connect();
        RefundRequest refund = new RefundRequest();
        refund.oriTransactionID = purchase("credit", 1000, 0, 0).transactionId;
        refund.amount = 400;
        // A refund of 400 on a 1000 purchase.
        RefundResp refunded = send(kernel::refund, "refund", refund);
        assertEquals("00", refunded.resultCode);
        assertEquals(400, refunded.approvedAmount);
        refund.amount = 700;
        // The same request raised to 700, on a sale that already has 400 refunded, is refused with
        // 13.
        assertEquals("13", ((RefundResp) send(kernel::refund, "refund", refund)).resultCode);
        IndependentRefundRequest independent = new IndependentRefundRequest();
        independent.amount = 250;

        // An independent refund needs no original transaction.
        IndependentRefundResp alone = send(kernel::independentRefund, "independent_refund", independent);

        assertEquals("00", alone.resultCode);
        assertEquals(250, alone.approvedAmount);
    }

    @Test
    public void readsTheCard() throws Exception {
        connect();
        // The card data is fixed; the track 2 string starts with the card number followed by an
        // equals sign.
        ReadCardResp card = send(kernel::readCard, "read_card", new ReadCardRequest());
        assertEquals("00", card.resultCode);
        assertEquals("4012000033330026", card.cardNumber);
        assertEquals("4012000033330026=2812201", card.track2);
        assertEquals("TEST/CARD", card.cardHolderName);
    }

    @Test
    public void settlementTotalsTheBatch() throws Exception {
        connect();
        RefundRequest refund = new RefundRequest();
        // A purchase of 1000 with a 200 tip, then a 450 refund of it.
        refund.oriTransactionID = purchase("credit", 1000, 200, 0).transactionId;
        refund.amount = 450;
        send(kernel::refund, "refund", refund);
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        // Settlement is run on the router directly, with order id b1.
        new TransactionRouter().callSync("{\"action\":\"settlement\",\"orderId\":\"b1\"}", answers::add);

        JsonObject settlement = JsonParser.parseString(answers.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("00", settlement.get("resultCode").getAsString());
        assertEquals("b1", settlement.get("orderId").getAsString());
        // One sale totalling 12.00 (the 1000 amount plus the 200 tip) and one return of 4.50;
        // transactionMID must be present.
        assertEquals("1", settlement.get("saleCount").getAsString());
        assertEquals("12.00", settlement.get("saleAmount").getAsString());
        assertEquals("1", settlement.get("returnCount").getAsString());
        assertEquals("4.50", settlement.get("returnAmount").getAsString());
        assertNotNull(settlement.get("transactionMID"));
        // A batch sent through the kernel is approved after the settlement.
        assertEquals("00", ((BatchResp) send(kernel::batch, "batch_transactions", new BatchRequest())).resultCode);
    }

    @Test
    public void refusedInputAndCancelAreAnswered() throws Exception {
        connect();
        // An amount of 0 is refused with -100 and the message Amount is null.
        PurchaseResp noAmount = purchase("credit", 0, 0, 0);
        assertEquals("-100", noAmount.resultCode);
        assertEquals("Amount is null", noAmount.resultMsg);
        // An unknown payment type, cash, is refused with the same code.
        assertEquals("-100", purchase("cash", 100, 0, 0).resultCode);
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // JSON without an action gets back this exact refusal, with no order id.
        new TransactionRouter().callSync("{\"orderId\":\"n1\"}", answers::add);
        assertEquals("{\"resultCode\":\"-100\",\"resultMsg\":\"Invalid action\"}", answers.poll(5, TimeUnit.SECONDS));
        CaptureRequest noOrigin = new CaptureRequest();
        noOrigin.amount = 100;
        // A capture without an original transaction id gets its own refusal message.
        assertEquals("Origin Transaction Id is null", ((CaptureResp) send(kernel::capture, "capture", noOrigin)).resultMsg);

        // The router SDK takes no cancel: its refusal comes back as the answer.
        TransactionCancelResp cancel = send(kernel::transactionCancel, "cancel_transaction", new TransactionCancelRequest());

        // The cancel's refusal comes back with -100 and Invalid action, the same answer the router
        // gives to JSON without an action.
        assertEquals("-100", cancel.resultCode);
        assertEquals("Invalid action", cancel.resultMsg);
    }
}
