/*
 * Base for a payment transaction that is turned into JSON, handed to a subclass transport, and
 * answered through a Callback. dispatch checks the callback and request, serializes the whole
 * BaseReq with Gson and passes the text to sendJson. The transport later feeds its outcome into
 * handleResult, which rebuilds a typed BaseResp and forwards it through notifyCallback.
 * buildResponse makes error responses from a code and message, using responseType to create the
 * business payload. onFinished is an empty hook, run when parameters are rejected or a result
 * marks the transaction as ended.
 */
package app.local;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sunmi.payment.l3andappcommon.constant.TransactionEventCode;
import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.utils.GsonUtils;
import com.sunmi.payment.l3lib.base.BaseBusinessResp;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.protocol.sdk.constant.StateCode;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.lang.reflect.Type;

public abstract class AbstractTransactionHandler {

    /**
     * Concrete BaseBusinessResp subclass: it fills the generic slot of BaseResp when parsing, and
     * it is instantiated reflectively for error responses, so it needs an accessible no-argument
     * constructor.
     */
    public final Class responseType;
    public final BaseReq request;
    public final Callback callback;

    public AbstractTransactionHandler(Class responseType, BaseReq param, Callback callback) {
        this.responseType = responseType;
        this.request = param;
        this.callback = callback;
    }

    public void dispatch() {
        // With no callback there is nobody to report to, so the method only logs and stops, and
        // sendJson is never reached.
        if (callback == null) {
            Log.e("AbsTransHandle", "callback cannot be null!!!");
            return;
        }

        if (request == null || request.request == null) {
            ErrorCode code = ErrorCode.PARAM_ERROR;
            notifyCallback(buildResponse(code.code + "", SunmiPaymentSDKKernel.context.getString(code.resId)));
            onFinished();
            return;
        }

        final String json = GsonUtils.GSON.toJson(this.request);
        Log.i("AbsTransHandle", "param json: " + json);
        sendJson(json);
    }

    public abstract void sendJson(String json);

    public void handleResult(int code, String msg, String data) {
        // the response data may carry card data, so it is not logged
        LogUtil.i("AbsTransHandle", "code: " + code + ", msg: " + msg);
        BaseResp baseResp;
        // Only DATA_COMPLETE carries a JSON body; any other code becomes an error response built
        // from code and msg, e.g. code 5 with msg "x" gives resultCode "5" and resultMsg "x".
        if (code == StateCode.DATA_COMPLETE.stateCode) {
            try {
                // Building the type BaseResp<responseType> at runtime lets Gson deserialize the
                // nested response into the concrete subclass instead of a bare BaseBusinessResp.
                Type originType = TypeToken.getParameterized(BaseResp.class, responseType).getType();
                baseResp = GsonUtils.GSON.fromJson(data, originType);
            } catch (Exception e) {
                LogUtil.e("AbsTransHandle", Log.getStackTraceString(e));
                baseResp = buildResponse(ErrorCode.UNKNOWN.code + "", e.getMessage());
            }
        } else {
            baseResp = buildResponse(code + "", msg);
        }

        // onFinished runs before the callback for the four terminal event codes, or when the
        // result code equals OUT_OF_LIMIT_REQUEST_REMOVAL, so subclass cleanup happens before the
        // caller sees the result.
        if (TransactionEventCode.CANCEL_TRANSACTION.eventCode == baseResp.eventCode
                || TransactionEventCode.TRANSACTION_FINISHED.eventCode == baseResp.eventCode
                || TransactionEventCode.CANCEL_TRANSACTION_BY_CUSTOMER.eventCode == baseResp.eventCode
                || TransactionEventCode.OPERATION_TIMEOUT.eventCode == baseResp.eventCode) {
            onFinished();
        } else if (baseResp.response != null
                && TextUtils.equals(baseResp.response.resultCode, ErrorCode.OUT_OF_LIMIT_REQUEST_REMOVAL.code + "")) {
            onFinished();
        }

        notifyCallback(baseResp);
    }

    public void onFinished() {

    }

    public final BaseResp buildResponse(String code, String msg) {
        BaseResp response = new BaseResp();
        try {
            if (response.response == null) {
                response.response = (BaseBusinessResp) responseType.newInstance();
            }
            response.response.resultCode = String.valueOf(code);
            response.response.resultMsg = msg;
            // If request or request.request is null, this line throws; the catch logs it, and the
            // response keeps the code and message already set but has no orderId or action.
            response.response.orderId = request.request.orderId;
            response.action = request.action;
        } catch (Exception e) {
            LogUtil.e("AbsTransHandle", Log.getStackTraceString(e));
        }
        return response;
    }

    public final void notifyCallback(BaseResp resp) {
        if (callback != null) {
            LogUtil.i("AbsTransHandle", "onResponse: " + resp);
            callback.onResponse(resp);
        } else {
            LogUtil.e("AbsTransHandle", "callback is null: " + resp);
        }
    }
}
