/*
 * Runs the payment kernel in LOCAL mode against a payment app installed by Runner, and checks each
 * request method through two helpers. send builds the request, gathers every callback answer and
 * can wait for the final one; ok asserts that this final answer is an approval for the same action
 * and order. connect runs before each test and must leave the kernel connected. Requests are
 * chained by transaction id, so a refund, capture or history query depends on an earlier answer in
 * the same test.
 */
package com.sunmi.payment.l3andremoteroutersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3lib.base.BaseBusinessReq;
import com.sunmi.payment.l3lib.base.BaseBusinessResp;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.req.*;
import com.sunmi.payment.l3lib.resp.*;

import host.Runner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** The kernel in LOCAL mode with the payment app com.sunmi.tsys.sierra, as SunmiSierraPlugin connects it. */
@RunWith(RobolectricTestRunner.class)
public class LocalPaymentAppTest {
    /**
     * getInstance returns a singleton, so the kernel outlives each test and connect is called on
     * it again every time.
     */
    private final SunmiPaymentSDKKernel kernel = SunmiPaymentSDKKernel.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void connect() {
        Runner.installDevice(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putString("mode", "LOCAL");
        bundle.putString("packageName", "com.sunmi.tsys.sierra");
        kernel.connect(bundle, null);
        // The bind completes only when the main looper runs, which is why isConnected is checked
        // after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kernel.isConnected());
    }

    /** Sends one request and returns every answer it gets (with idle, up to its end: the app answers on its own thread). */
    private <Q extends BaseBusinessReq, R extends BaseBusinessResp> List<BaseResp<R>> send(
            BiConsumer<BaseReq<Q>, Callback<R>> method, String action, Q request, boolean idle) {
        BaseReq<Q> req = new BaseReq<>();
        req.action = action;
        req.apiVersion = "1";
        req.request = request;
        // The order id is built from the action so that ok can check the answer echoes it.
        request.orderId = action + "-1";
        // Answers arrive on the app's own thread while this thread reads them, hence a
        // copy-on-write list.
        List<BaseResp<R>> answers = new CopyOnWriteArrayList<>();
        method.accept(req, answers::add);
        if (idle) {
            shadowOf(Looper.getMainLooper()).idle();
            long end = System.currentTimeMillis() + 5000;
            // Any event code of 4000 or more ends the wait; if none comes, the loop gives up after
            // five seconds and returns whatever arrived.
            while (answers.stream().noneMatch(a -> a.eventCode >= 4000) && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
        return answers;
    }

    /** The finished response of an approved request. */
    private <Q extends BaseBusinessReq, R extends BaseBusinessResp> R ok(
            BiConsumer<BaseReq<Q>, Callback<R>> method, String action, Q request) {
        List<BaseResp<R>> answers = send(method, action, request, true);
        // Only the last answer is checked, so any progress answers before it are ignored.
        BaseResp<R> last = answers.get(answers.size() - 1);
        assertEquals(4002, last.eventCode);
        assertEquals(action, last.action);
        assertEquals("00", last.response.resultCode);
        assertEquals(action + "-1", last.response.orderId);
        return last.response;
    }

    @Test
    public void everyRequestMethodIsAnsweredByThePaymentApp() {
        PurchaseRequest purchase = new PurchaseRequest();
        purchase.amount = 1000;
        purchase.tax = 80;
        List<BaseResp<PurchaseResp>> answers = send(kernel::purchase, "purchase", purchase, true);
        // A purchase is answered three times: two progress events, then 4002 carrying the result.
        assertEquals(List.of(1001, 1002, 4002), answers.stream().map(a -> a.eventCode).toList());
        String sale = answers.get(2).response.transactionId;
        assertEquals(80, answers.get(2).response.approvedTax);

        RefundRequest refund = new RefundRequest();
        refund.oriTransactionID = sale;
        refund.amount = 400;
        assertEquals(400, ok(kernel::refund, "refund", refund).approvedAmount);
        IndependentRefundRequest independentRefund = new IndependentRefundRequest();
        independentRefund.amount = 300;
        assertEquals(300, ok(kernel::independentRefund, "independent_refund", independentRefund).approvedAmount);

        CaptureRequest capture = new CaptureRequest();
        // The pre-authorization's transaction id is what the capture below takes, for 1500 with a
        // 200 tip.
        capture.oriTransactionID = ok(kernel::preAuthorization, "pre_authorization", new PreAuthorizationRequest()).transactionId;
        capture.amount = 1500;
        capture.tip = 200;
        assertEquals(200, ok(kernel::capture, "capture", capture).approvedTip);
        // Capturing the same authorization again is refused, and the refusal comes as the second
        // answer with 25.
        assertEquals("25", send(kernel::capture, "capture", capture, true).get(1).response.resultCode);

        TransactionHistoryInquiryRequest history = new TransactionHistoryInquiryRequest();
        // History lists the purchase, the partial refund, the independent refund (also typed
        // refund) and the capture, but not the pre-authorization. Filtering by the sale's id
        // returns the sale first, with its 1000.
        assertEquals(List.of("purchase", "refund", "refund", "capture"), ok(kernel::historyInquiry,
                "transaction_history", history).transList.stream().map(t -> t.tranType).toList());
        history.oriTransactionID = sale;
        assertEquals(1000, ok(kernel::historyInquiry, "transaction_history", history).transList.get(0).approvedAmount);

        ReadCardResp card = ok(kernel::readCard, "read_card", new ReadCardRequest());
        assertTrue(card.track2.startsWith(card.cardNumber + "=") && card.track2.endsWith(card.cardServiceCode));

        // a cancel ends the request taken and not answered yet; with none it is refused
        List<BaseResp<PurchaseResp>> cancelled = send(kernel::purchase, "purchase", new PurchaseRequest(), false);
        // The purchase above was sent without idle and is still open when this cancel arrives; its
        // first answer is then 4000.
        ok(kernel::transactionCancel, "cancel_transaction", new TransactionCancelRequest());
        assertEquals(4000, cancelled.get(0).eventCode);
        // With nothing open, the second cancel's refusal comes as its second answer, with 12.
        assertEquals("12", send(kernel::transactionCancel, "cancel_transaction", new TransactionCancelRequest(), true)
                .get(1).response.resultCode);

        // Each remaining action only has to be approved through ok.
        ok(kernel::init, "init", new InitRequest());
        ok(kernel::balanceInquiry, "balance_inquiry", new BalanceInquiryRequest());
        ok(kernel::cardAuthentication, "card_authentication", new CardAuthenticationRequest());
        ok(kernel::forceAuthorization, "force_authorization", new ForceAuthorizationRequest());
        ok(kernel::incrementalAuthorization, "incremental_authorization", new IncrementalAuthorizationRequest());
        ok(kernel::getMerchantInfo, "merchant_info", new MerchantInfoRequest());
        ok(kernel::pinPad, "pin_pad", new PinpadRequest());
        ok(kernel::reprint, "reprint", new ReprintRequest());
        ok(kernel::applySignature, "apply_signature", new SignatureRequest());
        ok(kernel::getSignature, "get_signature", new SignatureRequest());
        ok(kernel::showCustomDialog, "custom_dialog", new CustomDialogRequest());
    }

    @Test
    public void afterDisconnectARequestIsAnsweredNotConnected() {
        kernel.disconnect();
        // After disconnect the kernel answers at once with a single response, result -3, still
        // echoing the order id.
        List<BaseResp<BatchResp>> answers = send(kernel::batch, "batch_transactions", new BatchRequest(), true);
        assertEquals(1, answers.size());
        assertEquals("-3", answers.get(0).response.resultCode);
        assertEquals("batch_transactions-1", answers.get(0).response.orderId);
    }
}
