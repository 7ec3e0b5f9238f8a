/*
 * Acts as a process-wide front end that routes each payment request to the current PaySdk
 * connector. connect() picks a connector from the bundle's "mode" value, disconnects the previous
 * one, stores the new one and starts its connection. Each request method then either calls
 * paySdk.sendRequest with its response class, or, if no connector has been set yet, answers at
 * once through the callback with a finished SERVICE_NO_CONNECT response. getInstance must run
 * first because it stores the application context that connect() and the not-connected response
 * use.
 */
package com.sunmi.payment.l3andremoteroutersdk;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andappcommon.constant.TransactionEventCode;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseBusinessReq;
import com.sunmi.payment.l3lib.base.BaseBusinessResp;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.payment.l3lib.req.BalanceInquiryRequest;
import com.sunmi.payment.l3lib.req.BatchRequest;
import com.sunmi.payment.l3lib.req.CaptureRequest;
import com.sunmi.payment.l3lib.req.CardAuthenticationRequest;
import com.sunmi.payment.l3lib.req.CustomDialogRequest;
import com.sunmi.payment.l3lib.req.ForceAuthorizationRequest;
import com.sunmi.payment.l3lib.req.IncrementalAuthorizationRequest;
import com.sunmi.payment.l3lib.req.IndependentRefundRequest;
import com.sunmi.payment.l3lib.req.InitRequest;
import com.sunmi.payment.l3lib.req.MerchantInfoRequest;
import com.sunmi.payment.l3lib.req.PinpadRequest;
import com.sunmi.payment.l3lib.req.PreAuthorizationRequest;
import com.sunmi.payment.l3lib.req.PurchaseRequest;
import com.sunmi.payment.l3lib.req.ReadCardRequest;
import com.sunmi.payment.l3lib.req.RefundRequest;
import com.sunmi.payment.l3lib.req.ReprintRequest;
import com.sunmi.payment.l3lib.req.SignatureRequest;
import com.sunmi.payment.l3lib.req.TipAdjustmentRequest;
import com.sunmi.payment.l3lib.req.TransactionCancelRequest;
import com.sunmi.payment.l3lib.req.TransactionHistoryInquiryRequest;
import com.sunmi.payment.l3lib.req.VoidRequest;
import com.sunmi.payment.l3lib.resp.BalanceInquiryResp;
import com.sunmi.payment.l3lib.resp.BatchResp;
import com.sunmi.payment.l3lib.resp.CaptureResp;
import com.sunmi.payment.l3lib.resp.CardAuthenticationResp;
import com.sunmi.payment.l3lib.resp.CustomDialogResp;
import com.sunmi.payment.l3lib.resp.ForceAuthorizationResp;
import com.sunmi.payment.l3lib.resp.HistoryInquiryResp;
import com.sunmi.payment.l3lib.resp.IncrementalAuthorizationResp;
import com.sunmi.payment.l3lib.resp.IndependentRefundResp;
import com.sunmi.payment.l3lib.resp.InitResp;
import com.sunmi.payment.l3lib.resp.MerchantInfoResp;
import com.sunmi.payment.l3lib.resp.PinpadResp;
import com.sunmi.payment.l3lib.resp.PreAuthorizationResp;
import com.sunmi.payment.l3lib.resp.PurchaseResp;
import com.sunmi.payment.l3lib.resp.ReadCardResp;
import com.sunmi.payment.l3lib.resp.RefundResp;
import com.sunmi.payment.l3lib.resp.ReprintResp;
import com.sunmi.payment.l3lib.resp.SignatureResp;
import com.sunmi.payment.l3lib.resp.TipAdjustmentResp;
import com.sunmi.payment.l3lib.resp.TransactionCancelResp;
import com.sunmi.payment.l3lib.resp.VoidResp;

import dock.connect.PaySdk;
import dock.connect.PaymentAppConnector;
import dock.connect.TeldaRioConnector;
import dock.connect.RemoteConnector;

public class SunmiPaymentSDKKernel {
    /**
     * Overwritten by every getInstance call with the application context, so no Activity is held;
     * it stays null until getInstance runs.
     */
    public static Context context;

    /**
     * Bundle key read by connect() only in LOCAL mode, to choose between the two local connectors.
     */
    public static final String PACKAGE_NAME_KEY = "packageName";
    public static final String TELDARIO_PACKAGE_NAME = "com.sunmi.teldario";
    /**
     * Mode strings are matched exactly and case-sensitively, so "wifi" is rejected while
     * "Bluetooth" must keep its mixed case.
     */
    public static final String MODE_LOCAL = "LOCAL";
    public static final String MODE_USB = "USB";
    public static final String MODE_WIFI = "WIFI";

    public static final String MODE_DOCK = "DOCK";
    public static final String MODE_VSP = "VSP";
    public static final String MODE_RS232 = "RS232";
    public static final String MODE_BLUETOOTH = "Bluetooth";

    /**
     * Null until connect() first accepts a mode; disconnect() leaves it set, so the not-connected
     * reply in the request methods covers only the time before the first accepted connect.
     */
    private PaySdk paySdk;
    private Mode mode = Mode.LOCAL;

    private SunmiPaymentSDKKernel() {
    }

    /**
     * The holder class is initialized on its first use, and class initialization creates exactly
     * one instance without explicit locking.
     */
    public static SunmiPaymentSDKKernel getInstance(Context context) {
        SunmiPaymentSDKKernel.context = context.getApplicationContext();
        return InstanceHolder.INSTANCE;
    }


    /**
     * Every request method below has this shape: with no connector the callback, if non-null, gets
     * an immediate SERVICE_NO_CONNECT response built for its response class, otherwise request and
     * callback go to sendRequest unchanged, even a null callback.
     */
    public void applySignature(BaseReq<SignatureRequest> baseReq, Callback<SignatureResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(SignatureResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(SignatureResp.class, baseReq, callback);
    }

    public void balanceInquiry(BaseReq<BalanceInquiryRequest> baseReq, Callback<BalanceInquiryResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(BalanceInquiryResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(BalanceInquiryResp.class, baseReq, callback);
    }

    public void batch(BaseReq<BatchRequest> baseReq, Callback<BatchResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(BatchResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(BatchResp.class, baseReq, callback);
    }

    public void capture(BaseReq<CaptureRequest> baseReq, Callback<CaptureResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(CaptureResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(CaptureResp.class, baseReq, callback);
    }

    public void cardAuthentication(BaseReq<CardAuthenticationRequest> baseReq, Callback<CardAuthenticationResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(CardAuthenticationResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(CardAuthenticationResp.class, baseReq, callback);
    }

    public void forceAuthorization(BaseReq<ForceAuthorizationRequest> baseReq, Callback<ForceAuthorizationResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(ForceAuthorizationResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(ForceAuthorizationResp.class, baseReq, callback);
    }

    public void getMerchantInfo(BaseReq<MerchantInfoRequest> baseReq, Callback<MerchantInfoResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(MerchantInfoResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(MerchantInfoResp.class, baseReq, callback);
    }

    /**
     * Uses the same request and response types as applySignature and follows the same path.
     */
    public void getSignature(BaseReq<SignatureRequest> baseReq, Callback<SignatureResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(SignatureResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(SignatureResp.class, baseReq, callback);
    }

    public void historyInquiry(BaseReq<TransactionHistoryInquiryRequest> baseReq, Callback<HistoryInquiryResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(HistoryInquiryResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(HistoryInquiryResp.class, baseReq, callback);
    }

    public void incrementalAuthorization(BaseReq<IncrementalAuthorizationRequest> baseReq, Callback<IncrementalAuthorizationResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(IncrementalAuthorizationResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(IncrementalAuthorizationResp.class, baseReq, callback);
    }

    public void independentRefund(BaseReq<IndependentRefundRequest> baseReq, Callback<IndependentRefundResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(IndependentRefundResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(IndependentRefundResp.class, baseReq, callback);
    }

    /**
     * Like the other request methods, init is not blocked before connect; without a connector it
     * receives the not-connected response.
     */
    public void init(BaseReq<InitRequest> baseReq, Callback<InitResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(InitResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(InitResp.class, baseReq, callback);
    }

    /**
     * A connector that is set but still connecting, or has been disconnected, gives false here,
     * while the request methods still forward to it.
     */
    public boolean isConnected() {
        // 3002: 已连接状态
        return paySdk != null && paySdk.status == 3002;
    }

    public void pinPad(BaseReq<PinpadRequest> baseReq, Callback<PinpadResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(PinpadResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(PinpadResp.class, baseReq, callback);
    }

    public void preAuthorization(BaseReq<PreAuthorizationRequest> baseReq, Callback<PreAuthorizationResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(PreAuthorizationResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(PreAuthorizationResp.class, baseReq, callback);
    }

    public void purchase(BaseReq<PurchaseRequest> baseReq, Callback<PurchaseResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(PurchaseResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(PurchaseResp.class, baseReq, callback);
    }

    public void readCard(BaseReq<ReadCardRequest> baseReq, Callback<ReadCardResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(ReadCardResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(ReadCardResp.class, baseReq, callback);
    }

    public void refund(BaseReq<RefundRequest> baseReq, Callback<RefundResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(RefundResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(RefundResp.class, baseReq, callback);
    }

    public void reprint(BaseReq<ReprintRequest> baseReq, Callback<ReprintResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(ReprintResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(ReprintResp.class, baseReq, callback);
    }

    public void showCustomDialog(BaseReq<CustomDialogRequest> baseReq, Callback<CustomDialogResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(CustomDialogResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(CustomDialogResp.class, baseReq, callback);
    }

    public void tipAdjustment(BaseReq<TipAdjustmentRequest> baseReq, Callback<TipAdjustmentResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(TipAdjustmentResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(TipAdjustmentResp.class, baseReq, callback);
    }

    public void transactionCancel(BaseReq<TransactionCancelRequest> baseReq, Callback<TransactionCancelResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(TransactionCancelResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(TransactionCancelResp.class, baseReq, callback);
    }

    /**
     * The trailing underscore is needed because void is a Java keyword.
     */
    public void void_(BaseReq<VoidRequest> baseReq, Callback<VoidResp> callback) {
        if (paySdk == null) {
            if (null != callback) callback.onResponse(convertNotConnectBean(VoidResp.class, baseReq));
            return;
        }
        paySdk.sendRequest(VoidResp.class, baseReq, callback);
    }

    private static class InstanceHolder {
        private static final SunmiPaymentSDKKernel
                INSTANCE = new SunmiPaymentSDKKernel();
    }


    /**
     * Builds a finished transaction with result SERVICE_NO_CONNECT, its response of the class the
     * request method names. It copies action, apiVersion and orderId from the request so the caller
     * can match the answer to it.
     */
    private BaseResp convertNotConnectBean(Class<? extends BaseBusinessResp> cls, BaseReq baseReq) {
        BaseResp baseResp = new BaseResp();
        baseResp.eventCode = TransactionEventCode.TRANSACTION_FINISHED.eventCode;
        // Requires getInstance to have set context, since the event text is read from string
        // resources.
        baseResp.eventData = context.getString(TransactionEventCode.TRANSACTION_FINISHED.resId);
        BaseBusinessResp commonResponse;
        try {
            // The response class needs an accessible no-argument constructor; otherwise the
            // request method itself throws IllegalArgumentException instead of calling back.
            commonResponse = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        commonResponse.resultCode = ErrorCode.SERVICE_NO_CONNECT.code + "";
        commonResponse.resultMsg = context.getString(ErrorCode.SERVICE_NO_CONNECT.resId);
        // With a null baseReq the reply has no action, apiVersion or response body, only the event
        // code and text.
        if (null != baseReq) {
            baseResp.action = baseReq.action;
            baseResp.apiVersion = baseReq.apiVersion;
            BaseBusinessReq request = baseReq.request;
            // The SERVICE_NO_CONNECT body is attached only when the request carries a business
            // request, whose orderId it copies.
            if (null != request) {
                commonResponse.orderId = request.orderId;
                baseResp.response = commonResponse;
            }
        }
        return baseResp;
    }

    public void connect(Bundle params, ConnectCallback callback) {
        // A missing bundle or "mode" key is reported through onDisconnect with -1 and leaves the
        // current connector in place.
        if (params == null || !params.containsKey("mode")) {
            if (callback != null) {
                callback.onDisconnect(-1, "param mode cannot null");
            }
            return;
        }
        String mode = params.getString("mode");
        PaySdk sdk;
        // Example: mode "LOCAL" with packageName equal to TELDARIO_PACKAGE_NAME gives
        // TeldaRioConnector, while mode "WIFI" gives RemoteConnector whatever the package name.
        if (MODE_LOCAL.equals(mode)) {
            String routerPkgName = params.getString(PACKAGE_NAME_KEY);
            // For LOCAL, only the exact teldario package name selects TeldaRioConnector. Any
            // other or missing name gets PaymentAppConnector.
            if (TELDARIO_PACKAGE_NAME.equals(routerPkgName)) {
                sdk = new TeldaRioConnector();
            } else {
                sdk = new PaymentAppConnector();
            }
        } else if (MODE_USB.equals(mode)
                || MODE_WIFI.equals(mode)
                || MODE_RS232.equals(mode)
                || MODE_DOCK.equals(mode)
                || MODE_BLUETOOTH.equals(mode)
                || MODE_VSP.equals(mode)
        ) {
            sdk = new RemoteConnector();
        } else {
            // An unknown mode is rejected before disconnect(), so the current connector stays
            // connected.
            if (callback != null) {
                callback.onDisconnect(-1, "param mode error");
            }
            return;
        }
        // Set before connecting, so requests made while the connection is still being set up
        // already go to this connector. Any earlier connector is ended first, as disconnect() does.
        disconnect();
        this.paySdk = sdk;
        // The outcome of the connection is reported through callback by the connector itself.
        sdk.connect(context, params, callback);
    }

    public void disconnect() {
        if (paySdk == null) {
            return;
        }
        // Only asks the connector to disconnect; the reference is kept, so isConnected turns false
        // once its status changes from 3002.
        paySdk.disconnect();
    }
}
