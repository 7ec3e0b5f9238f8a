/*
 * Adapts the generic transaction handler to a router that expects its own flat JSON for each
 * action and answers with its own response beans. dispatch checks the callback and request, then
 * maps request.action and the matching BaseReq.request subclass to a JSONObject holding the
 * router's action name and fields, and hands the text to the subclass's sendJson. handleResult
 * later parses the router's JSON according to the same request.action into a response bean and
 * copies its fields into the SDK's response type, tagging each non-null BaseResp with
 * TRANSACTION_FINISHED. The two switches accept the same eleven action names.
 */
package app.local;

import android.util.Log;

import com.sunmi.payment.l3andappcommon.constant.TransactionEventCode;
import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.utils.GsonUtils;
import com.sunmi.payment.l3lib.base.BaseBusinessResp;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.payment.l3lib.req.BatchRequest;
import com.sunmi.payment.l3lib.req.CaptureRequest;
import com.sunmi.payment.l3lib.req.IndependentRefundRequest;
import com.sunmi.payment.l3lib.req.PreAuthorizationRequest;
import com.sunmi.payment.l3lib.req.PurchaseRequest;
import com.sunmi.payment.l3lib.req.ReadCardRequest;
import com.sunmi.payment.l3lib.req.RefundRequest;
import com.sunmi.payment.l3lib.req.TipAdjustmentRequest;
import com.sunmi.payment.l3lib.req.TransactionHistoryInquiryRequest;
import com.sunmi.payment.l3lib.req.VoidRequest;
import com.sunmi.payment.l3lib.resp.BatchResp;
import com.sunmi.payment.l3lib.resp.CaptureResp;
import com.sunmi.payment.l3lib.resp.HistoryInquiryResp;
import com.sunmi.payment.l3lib.resp.IndependentRefundResp;
import com.sunmi.payment.l3lib.resp.PreAuthorizationResp;
import com.sunmi.payment.l3lib.resp.PurchaseResp;
import com.sunmi.payment.l3lib.resp.ReadCardResp;
import com.sunmi.payment.l3lib.resp.RefundResp;
import com.sunmi.payment.l3lib.resp.TipAdjustmentResp;
import com.sunmi.payment.l3lib.resp.VoidResp;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.AuthResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.CaptureResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.PurchaseResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.ReadCardResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.RefundResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.ResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.SettlementResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.TransactionDetailBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.TransactionListInquiryResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.VoidResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class TeldaRioTransactionHandler extends AbstractTransactionHandler {

    public TeldaRioTransactionHandler(Class responseType, BaseReq param, Callback callback) {
        super(responseType, param, callback);
    }

    /**
     * Replaces the base serialization: instead of dumping the whole BaseReq with Gson, only the
     * fields the router reads are copied, under the router's key names.
     */
    @Override
    public final void dispatch() {
        if (callback == null) {
            Log.e("AbsTransHandleForTeldaRio", "callback cannot be null!!!");
            return;
        }

        // A missing request is rejected with PARAM_ERROR before any cast is tried; buildResponse
        // then cannot read orderId, so the error response carries only code and message.
        if (request == null || request.request == null) {
            ErrorCode code = ErrorCode.PARAM_ERROR;
            notifyCallback(buildResponse(code.code + "", SunmiPaymentSDKKernel.context.getString(code.resId)));
            return;
        }

        String json = null;
        // Everything that can throw during mapping sits inside this try. A null action makes the
        // switch throw NullPointerException, a request object of the wrong subclass throws
        // ClassCastException, and JSONObject.put can throw JSONException. Each is printed and
        // leaves json null, which is later reported as NOT_SUPPORT_TRANSACTION.
        try {
            JSONObject jsonObject = new JSONObject(); // JSON 객체 생성
            // The switch keys on the SDK's action name, while the value written under "action" is
            // the router's name, which differs in several cases, e.g. "pre_authorization" is sent
            // as "auth" and "batch_transactions" as "settlement".
            switch (request.action) {
                case "purchase": {
                    PurchaseRequest purchaseRequest = (PurchaseRequest) request.request;
                    jsonObject.put("action", "purchase");
                    jsonObject.put("orderId", purchaseRequest.orderId);
                    // Only the exact strings "credit" and "debit" are forwarded; any other
                    // paymentType, including null, leaves the key out entirely.
                    if ("credit".equals(purchaseRequest.paymentType)) {
                        jsonObject.put("paymentType", "credit");
                    } else if ("debit".equals(purchaseRequest.paymentType)) {
                        jsonObject.put("paymentType", "debit");
                    }
                    // amount, tip and tax are copied as the request holds them; no unit conversion
                    // happens on the way out.
                    jsonObject.put("amount", purchaseRequest.amount);
                    jsonObject.put("tip", purchaseRequest.tip);
                    jsonObject.put("tax", purchaseRequest.tax);
                    break;
                }
                case "void": {
                    VoidRequest voidRequest = (VoidRequest) request.request;
                    jsonObject.put("action", "void");
                    jsonObject.put("orderId", voidRequest.orderId);
                    // The request's oriTransactionID and oriOrderId are renamed to
                    // originTransactionId and originOrderId for the router.
                    jsonObject.put("originTransactionId", voidRequest.oriTransactionID);
                    jsonObject.put("originOrderId", voidRequest.oriOrderId);
                    // A full void sends only voidType; a partial void also sends amount, tip and
                    // tax; any other voidType sends neither the type nor any amounts.
                    if ("full".equals(voidRequest.voidType)) {
                        jsonObject.put("voidType", "full");
                    } else if ("partial".equals(voidRequest.voidType)) {
                        jsonObject.put("voidType", "partial");
                        jsonObject.put("amount", voidRequest.amount);
                        jsonObject.put("tip", voidRequest.tip);
                        jsonObject.put("tax", voidRequest.tax);
                    }
                    break;
                }
                // A referenced refund sends the original transaction id and the amount, but no tip
                // or tax.
                case "refund": {
                    RefundRequest refundRequest = (RefundRequest) request.request;
                    jsonObject.put("action", "refund");
                    jsonObject.put("orderId", refundRequest.orderId);
                    jsonObject.put("originTransactionId", refundRequest.oriTransactionID);
                    jsonObject.put("amount", refundRequest.amount);
                    break;
                }
                case "independent_refund": {
                    IndependentRefundRequest independentRefundRequest = (IndependentRefundRequest) request.request;
                    // A refund with no original transaction sends only orderId and amount, and the
                    // router's action name is refundWithoutReference.
                    jsonObject.put("action", "refundWithoutReference");
                    jsonObject.put("orderId", independentRefundRequest.orderId);
                    jsonObject.put("amount", independentRefundRequest.amount);
                    break;
                }
                case "transaction_history": {
                    TransactionHistoryInquiryRequest transactionHistoryInquiryRequest = (TransactionHistoryInquiryRequest) request.request;
                    jsonObject.put("action", "transactionListInquiry");
                    jsonObject.put("orderId", transactionHistoryInquiryRequest.orderId);
                    jsonObject.put("fromDate", transactionHistoryInquiryRequest.fromDate);
                    // The request's endDate is sent under the key toDate.
                    jsonObject.put("toDate", transactionHistoryInquiryRequest.endDate);
                    jsonObject.put("originTransactionId", transactionHistoryInquiryRequest.oriTransactionID);
                    jsonObject.put("originOrderId", transactionHistoryInquiryRequest.oriOrderId);
                    break;
                }
                case "pre_authorization": {
                    PreAuthorizationRequest preAuthRequest = (PreAuthorizationRequest) request.request;
                    // Pre-authorization sends amount and tax but no tip.
                    jsonObject.put("action", "auth");
                    jsonObject.put("orderId", preAuthRequest.orderId);
                    jsonObject.put("amount", preAuthRequest.amount);
                    jsonObject.put("tax", preAuthRequest.tax);
                    break;
                }
                case "capture": {
                    // Capture sends the original transaction id together with amount, tip and tax.
                    CaptureRequest captureRequest = (CaptureRequest) request.request;
                    jsonObject.put("action", "capture");
                    jsonObject.put("orderId", captureRequest.orderId);
                    jsonObject.put("originTransactionId", captureRequest.oriTransactionID);
                    jsonObject.put("amount", captureRequest.amount);
                    jsonObject.put("tip", captureRequest.tip);
                    jsonObject.put("tax", captureRequest.tax);
                    break;
                }
                case "tip_adjustment": {
                    TipAdjustmentRequest tipAdjustmentRequest = (TipAdjustmentRequest) request.request;
                    jsonObject.put("action", "tipAdjustment");
                    jsonObject.put("orderId", tipAdjustmentRequest.orderId);
                    jsonObject.put("originTransactionId", tipAdjustmentRequest.oriTransactionID);
                    // The new tip is taken from the request's amount field and sent under the key
                    // tip.
                    jsonObject.put("tip", tipAdjustmentRequest.amount);
                    break;
                }
                case "batch_transactions": {
                    BatchRequest batchRequest = (BatchRequest) request.request;
                    jsonObject.put("action", "settlement"); // 정산(마감)
                    jsonObject.put("orderId", batchRequest.orderId);
                    break;
                }
                case "cancel_transaction": {
                    // Cancel needs no order data, so request.request is not cast and only the
                    // action is sent.
                    jsonObject.put("action", "cancelTrans");
                    break;
                }
                case "read_card": {
                    ReadCardRequest readCardRequest = (ReadCardRequest) request.request;
                    jsonObject.put("action", "readCard");
                    jsonObject.put("orderId", readCardRequest.orderId);
                    // timeout is forwarded unchanged for the router's card read.
                    jsonObject.put("timeout", readCardRequest.timeout);
                    break;
                }
                default:
                    // unsupported action: no json is produced
                    jsonObject = null;
                    break;
            }
            // jsonObject is null only after the default branch, so json stays null for unsupported
            // actions.
            if (jsonObject != null) {
                json = jsonObject.toString();
            }
        } catch (Exception e) {
            // The stack trace goes to standard error rather than to the log tag used elsewhere,
            // and the method goes on with json still null.
            e.printStackTrace();
        }

        Log.i("AbsTransHandleForTeldaRio", "param json: " + json);
        // json is null either for an unknown action or after an exception in the mapping above;
        // both end as NOT_SUPPORT_TRANSACTION, and sendJson is not called.
        if (json == null) {
            ErrorCode code = ErrorCode.NOT_SUPPORT_TRANSACTION;
            notifyCallback(buildResponse(code.code + "", SunmiPaymentSDKKernel.context.getString(code.resId)));
            return;
        }

        sendJson(json);
    }

    /**
     * Parses the router's reply by the action this handler sent, not by code; code and msg are
     * never read, so data must hold the router's JSON for that action.
     */
    @Override
    public final void handleResult(int code, String msg, String data) {
        BaseResp resultResp = new BaseResp();
        resultResp.action = request.action;
        // Every mapped reply is tagged TRANSACTION_FINISHED; this handler produces no intermediate
        // event codes.
        resultResp.eventCode = TransactionEventCode.TRANSACTION_FINISHED.eventCode;
        BaseBusinessResp response;
        switch (resultResp.action) {
            case "purchase": {
                // Each case parses data into the router's bean and copies fields by hand into the
                // SDK's response class; names differ, e.g. the router's authCode becomes
                // approvalCode and maskedCardNumber becomes maskedPan.
                PurchaseResponseBean responseBean = GsonUtils.GSON.fromJson(data, PurchaseResponseBean.class);
                PurchaseResp bizResp = new PurchaseResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.transactionId = responseBean.getTransactionId();
                bizResp.approvalCode = responseBean.getAuthCode();
                // Amount strings become longs by deleting every '.' and parsing the rest, so
                // "12.34" becomes 1234 and "0.50" becomes 50. A null field becomes 0, while text
                // that is not digits once the dots are removed throws NumberFormatException out of
                // this method.
                bizResp.approvedAmount = responseBean.getTransactionAmount() == null ? 0 : Long.parseLong(responseBean.getTransactionAmount().replaceAll("\\.", ""));
                bizResp.approvedTax = responseBean.getSalesTax() == null ? 0 : Long.parseLong(responseBean.getSalesTax().replaceAll("\\.", ""));
                bizResp.approvedTip = responseBean.getTip() == null ? 0 : Long.parseLong(responseBean.getTip().replaceAll("\\.", ""));
                bizResp.cardType = responseBean.getCardType();
                bizResp.maskedPan = responseBean.getMaskedCardNumber();
                response = bizResp;
                break;
            }
            case "void": {
                VoidResponseBean responseBean = GsonUtils.GSON.fromJson(data, VoidResponseBean.class);
                VoidResp bizResp = new VoidResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.transactionId = responseBean.getTransactionId();
                bizResp.approvalCode = responseBean.getAuthCode();
                // A void reports the router's voidedAmount as approvedAmount; no tip or tax is
                // filled.
                bizResp.approvedAmount = responseBean.getVoidedAmount() == null ? 0 : Long.parseLong(responseBean.getVoidedAmount().replaceAll("\\.", ""));
                bizResp.maskedPan = responseBean.getMaskedCardNumber();
                response = bizResp;
                break;
            }
            case "refund": {
                RefundResponseBean responseBean = GsonUtils.GSON.fromJson(data, RefundResponseBean.class);
                RefundResp bizResp = new RefundResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.transactionId = responseBean.getTransactionId();
                bizResp.approvalCode = responseBean.getAuthCode();
                // The router's returnedAmount becomes approvedAmount.
                bizResp.approvedAmount = responseBean.getReturnedAmount() == null ? 0 : Long.parseLong(responseBean.getReturnedAmount().replaceAll("\\.", ""));
                response = bizResp;
                break;
            }
            case "independent_refund": {
                // Independent refunds share the router's refund bean and differ only in the SDK
                // response class.
                RefundResponseBean responseBean = GsonUtils.GSON.fromJson(data, RefundResponseBean.class);
                IndependentRefundResp bizResp = new IndependentRefundResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.transactionId = responseBean.getTransactionId();
                bizResp.approvalCode = responseBean.getAuthCode();
                bizResp.approvedAmount = responseBean.getReturnedAmount() == null ? 0 : Long.parseLong(responseBean.getReturnedAmount().replaceAll("\\.", ""));
                response = bizResp;
                break;
            }
            case "pre_authorization": {
                // Pre-authorization fills amount and tax but no tip, matching the request side,
                // which sends no tip.
                AuthResponseBean responseBean = GsonUtils.GSON.fromJson(data, AuthResponseBean.class);
                PreAuthorizationResp bizResp = new PreAuthorizationResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.transactionId = responseBean.getTransactionId();
                bizResp.approvalCode = responseBean.getAuthCode();
                bizResp.approvedAmount = responseBean.getTransactionAmount() == null ? 0 : Long.parseLong(responseBean.getTransactionAmount().replaceAll("\\.", ""));
                bizResp.approvedTax = responseBean.getSalesTax() == null ? 0 : Long.parseLong(responseBean.getSalesTax().replaceAll("\\.", ""));
                bizResp.cardType = responseBean.getCardType();
                bizResp.maskedPan = responseBean.getMaskedCardNumber();
                response = bizResp;
                break;
            }
            case "capture": {
                CaptureResponseBean responseBean = GsonUtils.GSON.fromJson(data, CaptureResponseBean.class);
                CaptureResp bizResp = new CaptureResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                // Capture takes amount, tip and tax from the router's transactionAmount, tip and
                // salesTax fields.
                bizResp.approvedAmount = responseBean.getTransactionAmount() == null ? 0 : Long.parseLong(responseBean.getTransactionAmount().replaceAll("\\.", ""));
                bizResp.approvedTip = responseBean.getTip() == null ? 0 : Long.parseLong(responseBean.getTip().replaceAll("\\.", ""));
                bizResp.approvedTax = responseBean.getSalesTax() == null ? 0 : Long.parseLong(responseBean.getSalesTax().replaceAll("\\.", ""));
                bizResp.cardType = responseBean.getCardType();
                bizResp.maskedPan = responseBean.getMaskedCardNumber();
                response = bizResp;
                break;
            }
            case "tip_adjustment": {
                // Tip adjustment reuses the capture bean and keeps only code, message, orderId and
                // the adjusted tip.
                CaptureResponseBean responseBean = GsonUtils.GSON.fromJson(data, CaptureResponseBean.class);
                TipAdjustmentResp bizResp = new TipAdjustmentResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                bizResp.approvedTip = responseBean.getTip() == null ? 0 : Long.parseLong(responseBean.getTip().replaceAll("\\.", ""));
                response = bizResp;
                break;
            }
            case "transaction_history": {
                TransactionListInquiryResponseBean responseBean = GsonUtils.GSON.fromJson(data, TransactionListInquiryResponseBean.class);
                HistoryInquiryResp bizResp = new HistoryInquiryResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                // transList is set to a fresh list before it is filled, so it is empty rather than
                // null when reportData is null or empty.
                ArrayList<HistoryInquiryResp.TransactionDetail> transactionDetails = new ArrayList<>();
                bizResp.transList = transactionDetails;
                List<TransactionDetailBean> teldaRioTransactionDetails = responseBean.getReportData();
                if (teldaRioTransactionDetails != null && !teldaRioTransactionDetails.isEmpty()) {
                    // Each router detail becomes one TransactionDetail in the same order, with
                    // amounts converted by the same dot-stripping rule; tipAmount maps to
                    // approvedTip and transactionType to tranType.
                    for (TransactionDetailBean transactionDetailBean : teldaRioTransactionDetails) {
                        HistoryInquiryResp.TransactionDetail detail = new HistoryInquiryResp.TransactionDetail();
                        detail.transactionId = transactionDetailBean.getTransactionId();
                        detail.tranType = transactionDetailBean.getTransactionType();
                        detail.approvedAmount = transactionDetailBean.getTransactionAmount() == null ? 0 : Long.parseLong(transactionDetailBean.getTransactionAmount().replaceAll("\\.", ""));
                        detail.approvedTip = transactionDetailBean.getTipAmount() == null ? 0 : Long.parseLong(transactionDetailBean.getTipAmount().replaceAll("\\.", ""));
                        detail.approvedTax = transactionDetailBean.getSalesTax() == null ? 0 : Long.parseLong(transactionDetailBean.getSalesTax().replaceAll("\\.", ""));
                        detail.cardType = transactionDetailBean.getCardType();
                        detail.maskedPan = transactionDetailBean.getMaskedCardNumber();
                        transactionDetails.add(detail);
                    }
                }
                response = bizResp;
                break;
            }
            case "batch_transactions": {
                // Settlement returns only result code, message and orderId.
                SettlementResponseBean responseBean = GsonUtils.GSON.fromJson(data, SettlementResponseBean.class);
                BatchResp bizResp = new BatchResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                response = bizResp;
                break;
            }
            case "read_card": {
                ReadCardResponseBean responseBean = GsonUtils.GSON.fromJson(data, ReadCardResponseBean.class);
                ReadCardResp bizResp = new ReadCardResp();
                bizResp.resultCode = responseBean.getResultCode();
                bizResp.resultMsg = responseBean.getResultMsg();
                bizResp.orderId = responseBean.getOrderId();
                // Raw track data, card number and holder name are copied as received; as with the
                // rest of data, none of it is logged in this method.
                bizResp.track1 = responseBean.getTrack1();
                bizResp.track2 = responseBean.getTrack2();
                bizResp.track3 = responseBean.getTrack3();
                bizResp.cardNumber = responseBean.getCardNumber();
                bizResp.cardServiceCode = responseBean.getCardServiceCode();
                bizResp.cardHolderName = responseBean.getCardHolderName();
                response = bizResp;
                break;
            }
            case "cancel_transaction": {
                // The router's answer keeps only its code and message.
                ResponseBean responseBean = GsonUtils.GSON.fromJson(data, ResponseBean.class);
                // buildResponse creates a fresh responseType instance with the router's code and
                // message plus the request's orderId; only that payload is kept, while action and
                // eventCode come from resultResp.
                response = buildResponse(responseBean.getResultCode(), responseBean.getResultMsg()).response;
                break;
            }
            default:
                // unknown action: the callback receives no response object
                notifyCallback(null);
                return;
        }
        // The parsed payload is wrapped with the request's action and the finished event before
        // the single callback delivery.
        resultResp.response = response;
        notifyCallback(resultResp);
    }
}
