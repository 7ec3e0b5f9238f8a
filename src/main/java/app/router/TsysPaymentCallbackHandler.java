/*
 * Turns the raw JSON reply for a routed payment request into an action-specific response JSON and
 * hands it to the stored callback. onResponse reads the action from session.request, then takes
 * one of three paths. Transaction list inquiry fetches any remaining pages through
 * session.callBlocking and flattens each record that has extend fields into a report row.
 * Settlement unpacks a nested batch JSON string, and every other action is parsed as a
 * TransResultBean and mapped field by field into its own response bean. All parsing and
 * serialization go through session.gson, and the paged path uses session.transactionInfos as a
 * scratch list that it empties before and after use; when no JSON is produced, session.respond is
 * called with -100 instead.
 */
package app.router;

import com.google.gson.reflect.TypeToken;
import com.sunmi.posrouter.sdk.bean.TransactionInfo;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.AuthResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.CaptureResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.PurchaseResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.ReadCardResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.RefundResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.ResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.SettlementResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.TransactionDetailBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.TransactionInquiryResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.TransactionListInquiryResponseBean;
import com.sunmi.posrouter.sdk.kernel.impl.bean.response.VoidResponseBean;
import com.sunmi.posrouter.sdk.request.QueryTransBean;
import com.sunmi.posrouter.sdk.response.QueryResultBean;
import com.sunmi.posrouter.sdk.response.SettlementResultBean;
import com.sunmi.posrouter.sdk.response.TransResultBean;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.callback.ResponseCallback;
import app.util.CommonUtils;

// Response handler
public final class TsysPaymentCallbackHandler extends ResultHandler {
    /**
     * Gives access to the request being answered (action, order id, date range), the Gson
     * instance, the shared transactionInfos scratch list, and the callBlocking and respond calls
     * used below.
     */
    public final TransactionRouter session;
    /**
     * Receives the final serialized response JSON; it is separate from the target handed to the
     * superclass constructor.
     */
    public final ResponseCallback callback;

    /**
     * target is forwarded to ResultHandler while callback is kept here; onResponse itself only
     * delivers to callback.
     */
    public TsysPaymentCallbackHandler(TransactionRouter session, ResponseCallback target, ResponseCallback callback) {
        super(target);
        this.session = session;
        this.callback = callback;
    }

    /**
     * Each path assigns responseJson at most once; the dispatch at the end sends it to callback,
     * or reports -100 through the session when it is still null.
     */
    @Override
    public final void onResponse(String response) {
        // Stays null only if the action reaches the success switch and matches none of its cases.
        String responseJson = null;
        // action picks the path and is compared by String.equals, so matching is case-sensitive.
        String action = this.session.request.getAction();
        // Generic bean holding action, order id, result code and message; the list path uses it to
        // hold the first page's code and message, and the non-success path serializes it as-is.
        ResponseBean bean = new ResponseBean();
        bean.setAction(this.session.request.getAction());
        bean.setOrderId(this.session.request.getOrderId());
        QueryResultBean firstPage;
        ResponseBean actionResponse = null;
        // Paged inquiry: the incoming reply is the first page, and every later page is fetched
        // synchronously inside this call before anything is delivered.
        if ("transactionListInquiry".equals(action)) {// batch query
            // transactionInfos is shared session state; emptying it first keeps records left from
            // an earlier inquiry out of this report.
            this.session.transactionInfos.clear();

            int nTotalPage;
            String encryptionFactor = null;
            int curPage = 0;
            // The result code and message of the whole report come from this first page only;
            // later pages add records but not status.
            firstPage = this.session.gson.fromJson(response, QueryResultBean.class);

            bean.setResultCode(firstPage.getResultCode());
            bean.setResultMsg(firstPage.getResultMsg());
            nTotalPage = firstPage.getTotalPage();
            // The encryption factor from the first page is sent unchanged in every follow-up page
            // request.
            encryptionFactor = firstPage.getPageEncryptionFactor();
            // curPage is the index of the page just received, and the loop starts right after it.
            curPage = firstPage.getPage();

            // A page without a record list adds nothing rather than failing.
            if (firstPage.getTransactionInfos() != null) {
                this.session.transactionInfos.addAll(firstPage.getTransactionInfos());
            }

            // read remaining records, need to continuously transmit if they not the last page
            for (int i = curPage + 1; i < nTotalPage; i++) {
                // Page indices run from curPage + 1 to nTotalPage - 1: with page 0 and totalPage
                // 3, pages 1 and 2 are requested; when totalPage is at most curPage + 1, no
                // request is made.
                QueryTransBean transBean = new QueryTransBean();
                transBean.setAppId(CommonUtils.getAppId());
                transBean.setOrderId(this.session.request.getOrderId());
                transBean.setName("Transaction List Inquiry");
                // Only the page index changes between iterations; app id, order id, name,
                // encryption factor and date range are the same for every page.
                transBean.setPage(i);
                transBean.setPageEncryptionFactor(encryptionFactor);

                // The date range is copied from the original request so each page queries the same
                // window.
                HashMap<String, String> searchParas = new HashMap<>();
                searchParas.put("fromDate", this.session.request.getFromDate());
                searchParas.put("toDate", this.session.request.getToDate());
                transBean.setSearchParameter(searchParas);

                String jsonstr = this.session.gson.toJson(transBean);
                LogUtil.d("TsysPayment", "requestData:" + jsonstr);

                // Each page reply is returned directly by callBlocking and parsed here, so records
                // are appended in page order.
                String jsonRes = this.session.callBlocking(jsonstr);
                LogUtil.d("TsysPayment", "responseData:" + jsonRes);
                QueryResultBean pageResult = this.session.gson.fromJson(jsonRes, QueryResultBean.class);
                // Same null guard as the first page.
                if (pageResult.getTransactionInfos() != null) {
                    this.session.transactionInfos.addAll(pageResult.getTransactionInfos());
                }
            }
            // listDatas is the shared list itself, not a copy; the clear after the rows are built
            // empties it too, which is why the rows are built first.
            ArrayList<TransactionInfo> listDatas = this.session.transactionInfos;
            // The list response is built fresh from request fields plus the first page's code and
            // message held in bean.
            TransactionListInquiryResponseBean base = new TransactionListInquiryResponseBean();
            base.setAction(this.session.request.getAction());
            base.setOrderId(this.session.request.getOrderId());
            base.setResultCode(bean.getResultCode());
            base.setResultMsg(bean.getResultMsg());
            if (listDatas != null) {
                ArrayList<TransactionDetailBean> transactionDetails = new ArrayList<>();
                for (int j = 0; j < listDatas.size(); j++) {
                    // Every row value is looked up by string key in the record's extend field map;
                    // a missing key leaves that field null.
                    Map<String, String> dealDetail = listDatas.get(j).getExtendField();
                    // Records whose extend field map is null are skipped, so reportData can hold
                    // fewer rows than records fetched.
                    if (dealDetail != null) {
                        TransactionDetailBean transactionDetail = new TransactionDetailBean();
                        transactionDetails.add(transactionDetail);
                        transactionDetail.setTransactionMID(dealDetail.get("transactionMID"));
                        transactionDetail.setDeviceID(dealDetail.get("deviceID"));
                        transactionDetail.setTransactionId(dealDetail.get("transactionId"));
                        transactionDetail.setTransactionDate(dealDetail.get("transactionDate"));
                        transactionDetail.setTransactionTime(dealDetail.get("transactionTime"));
                        // The timestamp is built only when both parts are non-empty, as date + "T"
                        // + time; if either is missing the timestamp stays unset, while date and
                        // time are still copied.
                        if (!CommonUtils.isEmpty(transactionDetail.getTransactionDate()) && !CommonUtils.isEmpty(transactionDetail.getTransactionTime())) {
                            transactionDetail.setTransactionTimestamp(transactionDetail.getTransactionDate() + "T" + transactionDetail.getTransactionTime());
                        }
                        transactionDetail.setCardType(dealDetail.get("cardType"));
                        transactionDetail.setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                        transactionDetail.setTransactionType(dealDetail.get("transactionType"));
                        transactionDetail.setTransactionStatus(dealDetail.get("transactionStatus"));
                        transactionDetail.setExternalReferenceID(dealDetail.get("externalReferenceID"));
                        transactionDetail.setTransactionAmount(dealDetail.get("transactionAmount"));
                        transactionDetail.setTipAmount(dealDetail.get("tipAmount"));
                        transactionDetail.setSalesTax(dealDetail.get("salesTax"));
                    }
                }
                // reportData is set inside this guard; an empty record list still yields an empty
                // row list.
                base.setReportData(transactionDetails);
            }
            // Emptied after use so the shared list holds no records between inquiries.
            this.session.transactionInfos.clear();
            // The typed list bean is serialized; the generic bean is not sent on this path.
            responseJson = this.session.gson.toJson(base);
        } else if ("settlement".equals(action)) {
            // Settlement replies carry their batch totals as a JSON string inside the outer JSON,
            // so that string is parsed a second time below.
            SettlementResultBean settlementResultBean = this.session.gson.fromJson(response, SettlementResultBean.class);
            SettlementResponseBean dealResultBean = new SettlementResponseBean();
            dealResultBean.setAction(this.session.request.getAction());
            dealResultBean.setOrderId(this.session.request.getOrderId());
            dealResultBean.setResultCode(settlementResultBean.getResultCode());
            dealResultBean.setResultMsg(settlementResultBean.getResultMsg());
            String batchResultStr = settlementResultBean.getBatchInfoArray();
            // Without a batch string, the MID, device and count/amount fields stay unset while
            // code and message are still returned.
            if (!CommonUtils.isEmpty(batchResultStr)) {
                // The batch string is decoded as a String-to-Object map, and each value read below
                // is cast to String.
                Type mapType = TypeToken.getParameterized(HashMap.class, String.class, Object.class).getType();
                Map batchInfo = this.session.gson.fromJson(batchResultStr, mapType);
                if (batchInfo != null) {
                    dealResultBean.setTransactionMID((String) batchInfo.get("transactionMID"));
                    dealResultBean.setDeviceID((String) batchInfo.get("deviceID"));
                    dealResultBean.setSaleCount((String) batchInfo.get("saleCount"));
                    dealResultBean.setSaleAmount((String) batchInfo.get("saleAmount"));
                    dealResultBean.setReturnCount((String) batchInfo.get("returnCount"));
                    dealResultBean.setReturnAmount((String) batchInfo.get("returnAmount"));
                }
            }
            // Settlement is serialized whatever its result code; the success check below applies
            // only to the remaining actions.
            responseJson = this.session.gson.toJson(dealResultBean);
        } else {
            TransactionInfo transactionInfo;
            // Every remaining action shares the TransResultBean shape: code, message and one
            // TransactionInfo.
            TransResultBean basePayment = this.session.gson.fromJson(response, TransResultBean.class);

            bean.setResultCode(basePayment.getResultCode());
            bean.setResultMsg(basePayment.getResultMsg());

            // Only codes "00" and "A0002" lead to detailed beans; any other code returns just
            // action, order id, code and message.
            if (!bean.getResultCode().equals("00") && !bean.getResultCode().equals("A0002")) {
                responseJson = this.session.gson.toJson(bean);
            } else {
                // Each case builds its bean the same way: header fields from request and reply,
                // then detail fields from the transaction's extend map; an action with no case
                // here leaves responseJson null.
                switch (action) {

                    case "purchase": {
                        // Every success case expects the reply to carry a TransactionInfo, since
                        // getExtendField is called on it directly.
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new PurchaseResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        // A null extend map yields a bean with only the header fields.
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            // Currency is set only when the key is present, so otherwise the bean
                            // keeps its own value; the other keys are copied even when null.
                            if (dealDetail.get("currency") != null) {
                                ((PurchaseResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            ((PurchaseResponseBean) actionResponse).setTransactionMID(dealDetail.get("transactionMID"));
                            ((PurchaseResponseBean) actionResponse).setDeviceID(dealDetail.get("deviceID"));
                            ((PurchaseResponseBean) actionResponse).setTransactionId(dealDetail.get("transactionId"));
                            ((PurchaseResponseBean) actionResponse).setAuthCode(dealDetail.get("authCode"));
                            ((PurchaseResponseBean) actionResponse).setHostReferenceNumber(dealDetail.get("hostReferenceNumber"));
                            ((PurchaseResponseBean) actionResponse).setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            ((PurchaseResponseBean) actionResponse).setCardType(dealDetail.get("cardType"));
                            ((PurchaseResponseBean) actionResponse).setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            ((PurchaseResponseBean) actionResponse).setTransactionAmount(dealDetail.get("transactionAmount"));
                            ((PurchaseResponseBean) actionResponse).setProcessedAmount(dealDetail.get("processedAmount"));
                            ((PurchaseResponseBean) actionResponse).setTotalAmount(dealDetail.get("totalAmount"));
                            ((PurchaseResponseBean) actionResponse).setTip(dealDetail.get("tip"));
                            ((PurchaseResponseBean) actionResponse).setSalesTax(dealDetail.get("salesTax"));
                        }
                        // Gson's toJson(Object) serializes by runtime class, so the
                        // purchase-specific fields are included although actionResponse is
                        // declared as ResponseBean.
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // Void differs from purchase in reporting voidedAmount instead of the
                    // transaction, processed, total, tip and sales-tax amounts.
                    case "void": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new VoidResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            if (dealDetail.get("currency") != null) {
                                ((VoidResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            ((VoidResponseBean) actionResponse).setTransactionMID(dealDetail.get("transactionMID"));
                            ((VoidResponseBean) actionResponse).setDeviceID(dealDetail.get("deviceID"));
                            ((VoidResponseBean) actionResponse).setTransactionId(dealDetail.get("transactionId"));
                            ((VoidResponseBean) actionResponse).setAuthCode(dealDetail.get("authCode"));
                            ((VoidResponseBean) actionResponse).setHostReferenceNumber(dealDetail.get("hostReferenceNumber"));
                            ((VoidResponseBean) actionResponse).setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            ((VoidResponseBean) actionResponse).setCardType(dealDetail.get("cardType"));
                            ((VoidResponseBean) actionResponse).setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            ((VoidResponseBean) actionResponse).setVoidedAmount(dealDetail.get("voidedAmount"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // Both refund actions share one bean and one mapping; the serialized action
                    // field still tells them apart, since it is copied from the request.
                    case "refund":
                    case "refundWithoutReference": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new RefundResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        // The refunded amount is read from the returnedAmount key.
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            if (dealDetail.get("currency") != null) {
                                ((RefundResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            ((RefundResponseBean) actionResponse).setTransactionMID(dealDetail.get("transactionMID"));
                            ((RefundResponseBean) actionResponse).setDeviceID(dealDetail.get("deviceID"));
                            ((RefundResponseBean) actionResponse).setTransactionId(dealDetail.get("transactionId"));
                            ((RefundResponseBean) actionResponse).setAuthCode(dealDetail.get("authCode"));
                            ((RefundResponseBean) actionResponse).setHostReferenceNumber(dealDetail.get("hostReferenceNumber"));
                            ((RefundResponseBean) actionResponse).setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            ((RefundResponseBean) actionResponse).setCardType(dealDetail.get("cardType"));
                            ((RefundResponseBean) actionResponse).setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            ((RefundResponseBean) actionResponse).setReturnedAmount(dealDetail.get("returnedAmount"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // Auth maps the same keys as purchase, into an AuthResponseBean.
                    case "auth": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new AuthResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            if (dealDetail.get("currency") != null) {
                                ((AuthResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            ((AuthResponseBean) actionResponse).setTransactionMID(dealDetail.get("transactionMID"));
                            ((AuthResponseBean) actionResponse).setDeviceID(dealDetail.get("deviceID"));
                            ((AuthResponseBean) actionResponse).setTransactionId(dealDetail.get("transactionId"));
                            ((AuthResponseBean) actionResponse).setAuthCode(dealDetail.get("authCode"));
                            ((AuthResponseBean) actionResponse).setHostReferenceNumber(dealDetail.get("hostReferenceNumber"));
                            ((AuthResponseBean) actionResponse).setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            ((AuthResponseBean) actionResponse).setCardType(dealDetail.get("cardType"));
                            ((AuthResponseBean) actionResponse).setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            ((AuthResponseBean) actionResponse).setTransactionAmount(dealDetail.get("transactionAmount"));
                            ((AuthResponseBean) actionResponse).setProcessedAmount(dealDetail.get("processedAmount"));
                            ((AuthResponseBean) actionResponse).setTotalAmount(dealDetail.get("totalAmount"));
                            ((AuthResponseBean) actionResponse).setTip(dealDetail.get("tip"));
                            ((AuthResponseBean) actionResponse).setSalesTax(dealDetail.get("salesTax"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // Tip adjustment falls through to capture and produces a CaptureResponseBean
                    // with the same amount fields as purchase; only the action value distinguishes
                    // the two.
                    case "tipAdjustment":
                    case "capture": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new CaptureResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            if (dealDetail.get("currency") != null) {
                                ((CaptureResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            ((CaptureResponseBean) actionResponse).setTransactionMID(dealDetail.get("transactionMID"));
                            ((CaptureResponseBean) actionResponse).setDeviceID(dealDetail.get("deviceID"));
                            ((CaptureResponseBean) actionResponse).setTransactionId(dealDetail.get("transactionId"));
                            ((CaptureResponseBean) actionResponse).setAuthCode(dealDetail.get("authCode"));
                            ((CaptureResponseBean) actionResponse).setHostReferenceNumber(dealDetail.get("hostReferenceNumber"));
                            ((CaptureResponseBean) actionResponse).setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            ((CaptureResponseBean) actionResponse).setCardType(dealDetail.get("cardType"));
                            ((CaptureResponseBean) actionResponse).setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            ((CaptureResponseBean) actionResponse).setTransactionAmount(dealDetail.get("transactionAmount"));
                            ((CaptureResponseBean) actionResponse).setProcessedAmount(dealDetail.get("processedAmount"));
                            ((CaptureResponseBean) actionResponse).setTotalAmount(dealDetail.get("totalAmount"));
                            ((CaptureResponseBean) actionResponse).setTip(dealDetail.get("tip"));
                            ((CaptureResponseBean) actionResponse).setSalesTax(dealDetail.get("salesTax"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // Card read returns track data, card number, holder name and service code
                    // rather than transaction fields.
                    case "readCard": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new ReadCardResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        // Currency is set to null explicitly here instead of being read from the
                        // map.
                        if (dealDetail != null) {
                            ((ReadCardResponseBean) actionResponse).setCurrency(null);
                            ((ReadCardResponseBean) actionResponse).setTrack1(dealDetail.get("track1"));
                            ((ReadCardResponseBean) actionResponse).setTrack2(dealDetail.get("track2"));
                            ((ReadCardResponseBean) actionResponse).setTrack3(dealDetail.get("track3"));
                            ((ReadCardResponseBean) actionResponse).setCardNumber(dealDetail.get("cardNumber"));
                            ((ReadCardResponseBean) actionResponse).setCardHolderName(dealDetail.get("cardHolderName"));
                            ((ReadCardResponseBean) actionResponse).setCardServiceCode(dealDetail.get("cardServiceCode"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                    // The inquiry's details go into a nested TransactionDetailBean rather than
                    // onto the response bean itself.
                    case "transactionInquiry": {
                        transactionInfo = basePayment.getTransactionInfo();
                        actionResponse = new TransactionInquiryResponseBean();
                        actionResponse.setAction(this.session.request.getAction());
                        actionResponse.setOrderId(this.session.request.getOrderId());
                        actionResponse.setResultCode(basePayment.getResultCode());
                        actionResponse.setResultMsg(basePayment.getResultMsg());
                        Map<String, String> dealDetail = transactionInfo.getExtendField();
                        if (dealDetail != null) {
                            // Attached before its fields are filled; because the response holds
                            // this same object, the values set below appear in the serialized
                            // JSON.
                            TransactionDetailBean detailBean = new TransactionDetailBean();
                            ((TransactionInquiryResponseBean) actionResponse).setTransactionDetail(detailBean);
                            if (dealDetail.get("currency") != null) {
                                ((TransactionInquiryResponseBean) actionResponse).setCurrency(dealDetail.get("currency"));
                            }
                            // Unlike the list path, the timestamp is read directly from
                            // transactionTimestamp instead of being joined from date and time.
                            detailBean.setTransactionMID(dealDetail.get("transactionMID"));
                            detailBean.setDeviceID(dealDetail.get("deviceID"));
                            detailBean.setTransactionId(dealDetail.get("transactionId"));
                            detailBean.setTransactionTimestamp(dealDetail.get("transactionTimestamp"));
                            detailBean.setCardType(dealDetail.get("cardType"));
                            detailBean.setMaskedCardNumber(dealDetail.get("maskedCardNumber"));
                            detailBean.setTransactionType(dealDetail.get("transactionType"));
                            detailBean.setTransactionStatus(dealDetail.get("transactionStatus"));
                            detailBean.setExternalReferenceID(dealDetail.get("externalReferenceID"));
                            detailBean.setTransactionAmount(dealDetail.get("transactionAmount"));
                            detailBean.setTipAmount(dealDetail.get("tipAmount"));
                            detailBean.setSalesTax(dealDetail.get("salesTax"));
                        }
                        responseJson = this.session.gson.toJson(actionResponse);
                        break;
                    }
                }
            }
        }

        // Null here means the action matched no case in the success switch; callback is then
        // skipped.
        if (responseJson != null) {
            // Delivered on the thread that invoked onResponse; for the list path this happens only
            // after all page calls have returned.
            callback.onResponse(responseJson);
        } else {
            // The error code -100 and the fixed message "Params error" are passed to the session
            // instead of a response JSON.
            session.respond(-100, "Params error");
        }
    }
}
