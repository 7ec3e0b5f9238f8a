/*
 * Checks that a purchase sent to the kernel singleton with its private paySdk field cleared to
 * null is answered synchronously, in one callback, as a finished transaction carrying the
 * not-connected error code and message, with the request's action and order id echoed back. It
 * also checks that the kernel then reports itself disconnected and that a null callback is
 * accepted without throwing.
 */
package com.sunmi.payment.l3andremoteroutersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sunmi.payment.l3andappcommon.constant.TransactionEventCode;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.payment.l3lib.req.PurchaseRequest;
import com.sunmi.payment.l3lib.resp.PurchaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunmiPaymentSDKKernelTest {
    @Test
    public void aRequestWithNoConnectorIsAnsweredNotConnected() throws Exception {
        SunmiPaymentSDKKernel kernel = SunmiPaymentSDKKernel.getInstance(RuntimeEnvironment.getApplication());
        // The singleton outlives other tests in this JVM: start it with no connector, as an app does.
        Field paySdk = SunmiPaymentSDKKernel.class.getDeclaredField("paySdk");
        paySdk.setAccessible(true);
        paySdk.set(kernel, null);
        BaseReq<PurchaseRequest> request = new BaseReq<>();
        request.action = "purchase";
        request.apiVersion = "1";
        request.request = new PurchaseRequest();
        // The order id is set so the answer can be checked to echo it back.
        request.request.orderId = "order-1";
        List<BaseResp<PurchaseResp>> answers = new ArrayList<>();

        kernel.purchase(request, answers::add);

        // The callback has already run by the time purchase returns, and exactly once.
        assertEquals(1, answers.size());
        BaseResp<PurchaseResp> answer = answers.get(0);
        assertEquals(TransactionEventCode.TRANSACTION_FINISHED.eventCode, answer.eventCode);
        assertEquals("purchase", answer.action);
        PurchaseResp response = answer.response; // the caller reads it as the class the method names
        // The result code is the error code's number as text, hence the concatenation with an
        // empty string.
        assertEquals(ErrorCode.SERVICE_NO_CONNECT.code + "", response.resultCode);
        assertEquals("Payment service not connected", response.resultMsg);
        assertEquals("order-1", response.orderId);
        assertFalse(kernel.isConnected());
        // The call returning without an exception is the whole check here.
        kernel.purchase(request, null); // nobody to answer: dropped
    }
}
