/*
 * Turns a JSON request into a payment-channel request, sends it, and reports failures back as
 * JSON. callSync parses the request and stores it and the callback in fields. It then switches on
 * the action to build and check one request bean. A failed check calls respond and leaves the
 * outgoing string null, so nothing is sent. A valid request goes to the channel on the shared
 * single-thread executor. callBlocking queues invokeSync on the same executor and waits on a
 * ConditionVariable for a string result. buildOriginInfo reads the stored request, so it works
 * only after callSync has assigned it.
 */
package app.router;

import android.os.ConditionVariable;

import com.google.gson.Gson;
import com.sunmi.posrouter.sdk.bean.TransactionInfo;
import com.sunmi.posrouter.sdk.kernel.impl.bean.request.RequestBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.ResponseBean;
import com.sunmi.posrouter.sdk.request.OriginTransBean;
import com.sunmi.posrouter.sdk.request.QueryTransBean;
import com.sunmi.posrouter.sdk.request.ReadCardTransBean;
import com.sunmi.posrouter.sdk.request.TransactionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ResponseCallback;
import app.util.CommonUtils;
import teldario.payment.PaymentKernel;
import teldario.remote.PaymentChannel;

public final class TransactionRouter {
    /**
     * Static, so every router instance shares this one thread: startTransaction calls from
     * callSync and callBlocking run one at a time, in the order they were queued.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Parses incoming request strings and serialises both the outgoing beans and the error
     * responses built by respond.
     */
    public final Gson gson = new Gson();
    /**
     * respond reads this field when it runs, so a later callSync on the same instance redirects
     * responses from work it queued earlier.
     */
    public ResponseCallback callback;
    /**
     * The most recently parsed request; buildOriginInfo reads its origin ids from here rather than
     * taking a parameter.
     */
    public RequestBean request;
    public final ArrayList transactionInfos = new ArrayList<>();

    /**
     * Builds and checks the request, then returns once it is queued or rejected; the channel's
     * answer reaches the callback through the handler and not as a return value. Error codes used
     * here are -100 for a bad parameter, -103 for no channel and -105 for a failure inside
     * startTransaction.
     */
    public final void callSync(String requestString, final ResponseCallback callback) {
        // Stored before any check so that every respond call below, including the -103 case, can
        // reach the caller.
        this.callback = callback;
        PaymentChannel paymentChannel = PaymentKernel.instance.routerApi;
        // Fails fast with -103 before the request string is even parsed.
        if (paymentChannel == null) {
            this.respond(-103, "Please reconnect tsys payment");
            return;
        }
        // Assigns the field as well as the local because buildOriginInfo reads this.request.
        RequestBean request = this.request = gson.fromJson(requestString, RequestBean.class);
        String paymentRequestString = null;
        String requestAction = request.getAction();

        // A null action becomes "", which no case matches, so it falls to the default and gets
        // -100 "Invalid action"; matching is case-sensitive.
        switch(requestAction == null ? "" : requestAction){
            case "refund":
                OriginTransBean refundRequest = new OriginTransBean();
                refundRequest.setAppId(CommonUtils.getAppId());
                refundRequest.setOrderId(request.getOrderId());
                refundRequest.setName("Refund With Reference");
                HashMap<String, Long> amounts = new HashMap<String, Long>();
                // Zero or negative amounts are rejected; tip and tax are passed through unchecked.
                if (request.getAmount() <= 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    refundRequest.setAmounts(amounts);
                    // Needs at least one of the two origin ids; either one alone is enough.
                    if (CommonUtils.isEmpty(request.getOriginOrderId()) && CommonUtils.isEmpty(request.getOriginTransactionId())) {
                        this.respond(-100, "Origin order id and Origin Transaction Id is null");
                    }else{
                        refundRequest.setTransactionInfo(this.buildOriginInfo());
                        paymentRequestString = gson.toJson(refundRequest);
                    }
                }
                break;
            case "readCard":
                ReadCardTransBean readCardBean = new ReadCardTransBean();
                readCardBean.setAppId(CommonUtils.getAppId());
                readCardBean.setOrderId(request.getOrderId());
                readCardBean.setTitleName(request.getTitleName());
                readCardBean.setName("ReadCard");
                paymentRequestString = gson.toJson(readCardBean);
                break;
            case "transactionListInquiry":
                QueryTransBean queryRequest = new QueryTransBean();
                queryRequest.setAppId(CommonUtils.getAppId());
                queryRequest.setOrderId(request.getOrderId());
                queryRequest.setName("Transaction List Inquiry");
                // Only the length is checked against the 19-character pattern, so any 19-character
                // string passes and the content is not parsed.
                if (CommonUtils.isEmpty(request.getFromDate()) || request.getFromDate().length() != "yyyy-MM-dd HH:mm:ss".length()) {
                    this.respond(-100, "From date params error");
                }else{
                    if (CommonUtils.isEmpty(request.getToDate()) || request.getToDate().length() != "yyyy-MM-dd HH:mm:ss".length()) {
                        this.respond(-100, "To date params error");
                    }else{
                        HashMap<String, String> searchParameter = new HashMap<String, String>();
                        searchParameter.put("fromDate", request.getFromDate());
                        searchParameter.put("toDate", request.getToDate());
                        queryRequest.setSearchParameter(searchParameter);
                        paymentRequestString = gson.toJson(queryRequest);
                    }
                }
                break;
            case "auth":
                TransactionBean authRequest = new TransactionBean();
                authRequest.setAppId(CommonUtils.getAppId());
                authRequest.setOrderId(request.getOrderId());
                authRequest.setName("Auth");
                amounts = new HashMap<String, Long>();
                // Amount must be positive and tip non-negative: amount 1000 with tip 0 passes,
                // while tip -1 is rejected with the same "Amount is null" message.
                if (request.getAmount() <= 0 || request.getTip() < 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    authRequest.setAmounts(amounts);
                    paymentRequestString = gson.toJson(authRequest);
                }
                break;
            case "void":
                OriginTransBean voidRequest = new OriginTransBean();
                voidRequest.setAppId(CommonUtils.getAppId());
                voidRequest.setOrderId(request.getOrderId());
                voidRequest.setName("Void Only");
                String voidType =  request.getVoidType();
                // "partial" and "full" are the only accepted void types; null or any other value
                // gets -100 "Invalid void type".
                if ("partial".equals(voidType)) {
                    amounts = new HashMap<String, Long>();
                    if (request.getAmount() <= 0) {
                        this.respond(-100, "Amount is null");
                    }else{
                        amounts.put("AMOUNT", request.getAmount());
                        amounts.put("TIP", request.getTip());
                        amounts.put("TAX", request.getTax());
                        voidRequest.setAmounts(amounts);
                        if (CommonUtils.isEmpty(request.getOriginOrderId()) && CommonUtils.isEmpty(request.getOriginTransactionId())) {
                            this.respond(-100, "Origin order id and Origin Transaction Id is null");
                        }else{
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Only non-empty ids go into the map, so the extend field never holds
                            // an empty origin value.
                            if (!CommonUtils.isEmpty(request.getOriginOrderId())) {
                                params.put("originOrderId", request.getOriginOrderId());
                            }
                            if (!CommonUtils.isEmpty(request.getOriginTransactionId())) {
                                params.put("originTransactionId", request.getOriginTransactionId());
                            }
                            TransactionInfo info = new TransactionInfo();
                            info.setExtendField(params);
                            voidRequest.setTransactionInfo(info);
                            paymentRequestString = gson.toJson(voidRequest);
                        }
                    }
                }else if ("full".equals(voidType)) {
                    HashMap<String, Long> voidAmount = new HashMap<String, Long>();
                    // A full void sends AMOUNT 0 with no TIP or TAX entries, and the request's own
                    // amount is ignored.
                    voidAmount.put("AMOUNT", 0L);
                    voidRequest.setAmounts(voidAmount);
                    if (CommonUtils.isEmpty(request.getOriginOrderId()) && CommonUtils.isEmpty(request.getOriginTransactionId())) {
                        this.respond(-100, "Origin order id and Origin Transaction Id is null");
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (!CommonUtils.isEmpty(request.getOriginOrderId())) {
                            params.put("originOrderId", request.getOriginOrderId());
                        }
                        if (!CommonUtils.isEmpty(request.getOriginTransactionId())) {
                            params.put("originTransactionId", request.getOriginTransactionId());
                        }
                        TransactionInfo info = new TransactionInfo();
                        info.setExtendField(params);
                        voidRequest.setTransactionInfo(info);
                        paymentRequestString = gson.toJson(voidRequest);
                    }
                }else{
                    this.respond(-100, "Invalid void type");
                }
                break;
            // Settlement carries no amounts and has no checks, so it always produces a request
            // string.
            case "settlement":
                TransactionBean settlementBean = new TransactionBean();
                settlementBean.setAppId(CommonUtils.getAppId());
                settlementBean.setOrderId(request.getOrderId());
                settlementBean.setName("Settlement");
                paymentRequestString = gson.toJson(settlementBean);
                break;
            case "capture":
                OriginTransBean captureRequest = new OriginTransBean();
                captureRequest.setAppId(CommonUtils.getAppId());
                captureRequest.setOrderId(request.getOrderId());
                captureRequest.setName("Capture");
                amounts = new HashMap<String, Long>();
                if (request.getAmount() <= 0 || request.getTip() < 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    captureRequest.setAmounts(amounts);
                    // Unlike refund and void, capture needs the origin transaction id itself; an
                    // origin order id alone is not accepted.
                    if (CommonUtils.isEmpty(request.getOriginTransactionId())) {
                        this.respond(-100, "Origin Transaction Id is null");
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (!CommonUtils.isEmpty(request.getOriginTransactionId())) {
                            params.put("originTransactionId", request.getOriginTransactionId());
                        }
                        TransactionInfo info = new TransactionInfo();
                        info.setExtendField(params);
                        captureRequest.setTransactionInfo(info);
                        paymentRequestString = gson.toJson(captureRequest);
                    }
                }
                break;
            case "refundWithoutReference":
                // Reuses buildOriginInfo without requiring an origin id; with neither id set, the
                // transaction info carries an empty map.
                OriginTransBean refundWithoutReferenceRequest = new OriginTransBean();
                refundWithoutReferenceRequest.setAppId(CommonUtils.getAppId());
                refundWithoutReferenceRequest.setOrderId(request.getOrderId());
                refundWithoutReferenceRequest.setName("Refund Without Reference");
                amounts = new HashMap<String, Long>();
                if (request.getAmount() <= 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    refundWithoutReferenceRequest.setAmounts(amounts);
                    refundWithoutReferenceRequest.setTransactionInfo(this.buildOriginInfo());
                    paymentRequestString = gson.toJson(refundWithoutReferenceRequest);
                }
                break;
            case "tipAdjustment":
                OriginTransBean tipAdjustmentRequest = new OriginTransBean();
                tipAdjustmentRequest.setAppId(CommonUtils.getAppId());
                tipAdjustmentRequest.setOrderId(request.getOrderId());
                tipAdjustmentRequest.setName("Tip Adjustment");
                amounts = new HashMap<String, Long>();
                // The request carries only the new tip; the router keeps the original amount.
                if (request.getTip() <= 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    tipAdjustmentRequest.setAmounts(amounts);
                    if (CommonUtils.isEmpty(request.getOriginTransactionId())) {
                        this.respond(-100, "Origin Transaction Id is null");
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (!CommonUtils.isEmpty(request.getOriginTransactionId())) {
                            params.put("originTransactionId", request.getOriginTransactionId());
                        }
                        TransactionInfo info = new TransactionInfo();
                        info.setExtendField(params);
                        tipAdjustmentRequest.setTransactionInfo(info);
                        paymentRequestString = gson.toJson(tipAdjustmentRequest);
                    }
                }
                break;
            case "transactionInquiry":
                QueryTransBean transactionInquiryRequest = new QueryTransBean();
                transactionInquiryRequest.setAppId(CommonUtils.getAppId());
                transactionInquiryRequest.setOrderId(request.getOrderId());
                transactionInquiryRequest.setName("Transaction Inquiry");
                // Neither id goes into transaction info; both are passed as search parameters
                // under the same keys.
                if (CommonUtils.isEmpty(request.getOriginOrderId()) && CommonUtils.isEmpty(request.getOriginTransactionId())) {
                    this.respond(-100, "Origin order id and Origin Transaction Id is null");
                }else{
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (!CommonUtils.isEmpty(request.getOriginOrderId())) {
                        params.put("originOrderId", request.getOriginOrderId());
                    }
                    if (!CommonUtils.isEmpty(request.getOriginTransactionId())) {
                        params.put("originTransactionId", request.getOriginTransactionId());
                    }
                    transactionInquiryRequest.setSearchParameter(params);
                    paymentRequestString = gson.toJson(transactionInquiryRequest);
                }
                break;
            case "purchase":
                TransactionBean transactionRequest = new TransactionBean();
                transactionRequest.setAppId(CommonUtils.getAppId());
                transactionRequest.setOrderId(request.getOrderId());
                String paymentType = request.getPaymentType();
                // The payment type only picks the transaction name; anything other than "credit"
                // or "debit", null included, responds and breaks out before the amounts are built.
                if ("credit".equals(paymentType)) {
                    transactionRequest.setName("Credit");
                }else if ("debit".equals(paymentType)) {
                    transactionRequest.setName("Debit");
                }else {
                    this.respond(-100, "Invalid payment type");
                    // Leaves the switch with paymentRequestString still null, so the check below
                    // returns without queuing anything.
                    break;
                }

                amounts = new HashMap<String, Long>();
                if (request.getAmount() <= 0 || request.getTip() < 0) {
                    this.respond(-100, "Amount is null");
                }else{
                    amounts.put("AMOUNT", request.getAmount());
                    amounts.put("TIP", request.getTip());
                    amounts.put("TAX", request.getTax());
                    transactionRequest.setAmounts(amounts);
                    paymentRequestString = gson.toJson(transactionRequest);
                }
                break;
            default:
                this.respond(-100, "Invalid action");
        }


        // Every rejected branch has already responded and left this null; returning here keeps it
        // from also being queued.
        if (paymentRequestString == null) {
            return;
        }
        // The lambda needs an effectively final variable, and paymentRequestString is reassigned
        // above, so a final copy is taken.
        final String finalPaymentRequestString = paymentRequestString;
        EXECUTOR.execute(() -> {
            try {
                // The handler is given this router and the callback parameter captured for this
                // call, not the field, so the channel's answer goes to this call's caller.
                paymentChannel.startTransaction(finalPaymentRequestString, new TsysPaymentCallbackHandler(this, callback, callback));
            }
            catch (Exception e) {
                e.printStackTrace();
                this.respond(-105, e.getMessage());
            }
        });
    }

    /**
     * Wraps the code as a decimal string, so -100 becomes "-100"; with no callback stored, the
     * response is built and then dropped.
     */
    public final void respond(int code, String msg) {
        ResponseBean responseBean = new ResponseBean();
        responseBean.setResultCode("" + code);
        responseBean.setResultMsg(msg);
        ResponseCallback cb = this.callback;
        if (cb != null) {
            cb.onResponse(this.gson.toJson(responseBean));
        }
    }

    // Sends the request and blocks the calling thread until the channel answers or the call fails.
    public final String callBlocking(String requestString) {
        // A missing channel is not checked here: invokeSync then throws inside its try, opens the
        // variable, and this method returns null.
        PaymentChannel paymentChannel = PaymentKernel.instance.routerApi;
        // A one-element array lets the executor thread write the answer back; it stays null if the
        // call fails.
        String[] result = {null};
        // A new ConditionVariable starts closed, so block waits until something opens it. This
        // must not be called from a task already on EXECUTOR, because the queued invokeSync could
        // not run until that task ended and block would never return.
        ConditionVariable variable = new ConditionVariable();
        EXECUTOR.execute(() -> invokeSync(paymentChannel, requestString, result, variable));
        variable.block();
        return result[0];
    }

    /**
     * Copies whichever origin ids are non-empty into the extend field: with only
     * originTransactionId "T1" the map is {originTransactionId=T1}, and with neither it is empty.
     */
    public final TransactionInfo buildOriginInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!CommonUtils.isEmpty(this.request.getOriginOrderId())) {
            params.put("originOrderId", this.request.getOriginOrderId());
        }
        if (!CommonUtils.isEmpty(this.request.getOriginTransactionId())) {
            params.put("originTransactionId", this.request.getOriginTransactionId());
        }
        TransactionInfo info = new TransactionInfo();
        info.setExtendField(params);
        return info;
    }

    /**
     * Runs on the executor thread. The ResultWaiter is handed the result slot and the variable for
     * the answered case; on an exception the variable is opened here so callBlocking returns null
     * instead of waiting forever.
     */
    public final void invokeSync(PaymentChannel paymentChannel, String requestString, String[] result, ConditionVariable variable) {
        try {
            paymentChannel.startTransaction(requestString, new ResultWaiter(result, variable));
        } catch (Exception e) {
            e.printStackTrace();
            variable.open();
        }
    }
}
