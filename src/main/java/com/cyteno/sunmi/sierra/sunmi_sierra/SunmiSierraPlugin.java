/*
 * Bridges a Flutter method channel to a Sunmi payment SDK kernel that talks to a local payment
 * app. When the plugin attaches to the engine, it opens the channel and connects the kernel. Each
 * Dart call then builds a BaseReq with an action name, API version "1" and a timestamp, attaches a
 * typed request, and hands it to the kernel with a response lambda. The lambda turns the SDK
 * response into a JSON string, which is posted to the main thread and returned through
 * result.success. Dart therefore always gets a string it must decode itself, never a map.
 */
package com.cyteno.sunmi.sierra.sunmi_sierra;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyteno.sunmi.sierra.sunmi_sierra.callback.OnFinishedCallback;
import com.google.gson.Gson;
import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.req.BatchRequest;
import com.sunmi.payment.l3lib.req.PreAuthorizationRequest;
import com.sunmi.payment.l3lib.req.PurchaseRequest;
import com.sunmi.payment.l3lib.req.TipAdjustmentRequest;
import com.sunmi.payment.l3lib.req.VoidRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SunmiSierraPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so every plugin instance shares one kernel reference; each attach to an engine
     * overwrites it with whatever getInstance returns for the application context.
     */
    public  static  SunmiPaymentSDKKernel sunmiPaymentSDKKernel;
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    
    /**
     * Application context taken from the binding; it is used only to obtain the kernel.
     */
    private Context mContext;

    // Flutter takes replies on the main thread; the payment app's answers come on binder threads.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side opens, or no calls will arrive here.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sunmi_sierra");
        channel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
        // Any request is sent through this field, so calls only reach the payment app once this
        // assignment has run.
        sunmiPaymentSDKKernel = SunmiPaymentSDKKernel.getInstance(mContext);
        // The connect bundle selects local mode and names the payment app's package to bind to.
        Bundle bundle = new Bundle();
        bundle.putString("mode", "LOCAL");
        bundle.putString("packageName", "com.sunmi.tsys.sierra");
        // Connection outcomes are only logged; nothing here blocks calls while disconnected or
        // retries after onDisconnect.
        sunmiPaymentSDKKernel.connect(bundle, new ConnectCallback() {
            @Override
            public void onConnect() {
                Log.i("ContentValues", "Connected");
            }

            @Override
            public void onDisconnect(int code, String msg) {
                // The numeric disconnect code is used as the log tag and the SDK's message as the
                // log text.
                Log.e(String.valueOf(code), msg, null);
            }

            @Override
            public void onWaitingConnect() {

            }
        });
        // This reads the state at the moment connect returns, which need not match what a later
        // onConnect reports.
        Log.i("ContentValues", "Sunmi Payment SDK isConnected: " + sunmiPaymentSDKKernel.isConnected());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The only method answered synchronously, with no payment app involved.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("purchase")) {
            //Read the parameters from Dart.
            String uuid = call.argument("uuid");
            // call.argument returns null for a missing key, and these Integers are copied into the
            // request unchanged.
            Integer paidAmount = call.argument("paidAmount");
            Integer tips = call.argument("tips");
            // The reply is re-posted through mainHandler, so result.success runs on the main
            // looper whatever thread the SDK used.
            purchase(uuid, paidAmount, tips, (json) -> {
                mainHandler.post(() -> result.success(json));
            });
        } else if (call.method.equals("voidTransaction")) {
            //Read the parameters from Dart.
            String uuid = call.argument("uuid");
            // uuid becomes the new request's orderId, and transactionOrderId names the earlier
            // transaction to void.
            String transactionOrderId = call.argument("transactionOrderId");
            voidTransaction(uuid, transactionOrderId, (json) -> {
                mainHandler.post(() -> result.success(json));
            });
        } else if (call.method.equals("tipAdjustment")) {
            //Read the parameters from Dart.
            String uuid = call.argument("uuid");
            String transactionOrderId = call.argument("transactionOrderId");
            // The Dart key "tips" feeds the tipAdjustment parameter named amount.
            Integer tips = call.argument("tips");
            tipAdjustment(uuid, transactionOrderId, tips, (json) -> {
                mainHandler.post(() -> result.success(json));
            });
        } else if (call.method.equals("batchClose")) {
            //Read the parameters from Dart.
            String uuid = call.argument("uuid");
            // Batch close takes only an order id; no amount or currency is sent.
            batchClose(uuid, (json) -> {
                mainHandler.post(() -> result.success(json));
            });
        } else if (call.method.equals("preAuthorization")) {
            //Read the parameters from Dart.
            String uuid = call.argument("uuid");
            // The Dart key here is "amount", not "paidAmount" as for purchase.
            Integer amount = call.argument("amount");
            preAuthorization(uuid, amount, (json) -> {
                mainHandler.post(() -> result.success(json));
            });
        } else {
            // Any method name outside the six handled above gets notImplemented.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared; the static kernel stays assigned and no disconnect call is
        // made.
        channel.setMethodCallHandler(null);
    }

    /**
     * Builds a credit purchase in USD with tipSelection false, so the tip is fixed by the caller.
     * paidAmount and tips go straight into amount and tip.
     */
    private void purchase(String uuid, Integer paidAmount, Integer tips, OnFinishedCallback callback) {
        BaseReq<PurchaseRequest> baseReq = new BaseReq<PurchaseRequest>();
        baseReq.action = "purchase";
        baseReq.apiVersion = "1";
        Date date = new Date();
        // A new formatter per call avoids sharing SimpleDateFormat across threads. It formats
        // local time in the default time zone on a 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        baseReq.dataTimestamp = simpleDateFormat.format(date);
        PurchaseRequest purchaseRequest = new PurchaseRequest();
        purchaseRequest.orderId = uuid;
        purchaseRequest.currency = "USD";
        purchaseRequest.paymentType = "credit";
        purchaseRequest.amount = paidAmount;
        purchaseRequest.tip = tips;
        purchaseRequest.tipSelection = false;
        baseReq.request = purchaseRequest;
        try {
            sunmiPaymentSDKKernel.purchase(baseReq, baseResp -> {
                // The "00" check comes first, so a success is reported even when eventCode is one
                // of the cancel codes. A progress event (empty resultCode, eventCode none of 4000
                // to 4003) runs no branch; the finished one (4002) is answered whatever its code.
                if (baseResp.response.resultCode.equals("00")) {
                    //Success Transaction...
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                } else if (baseResp.eventCode == 4000 || baseResp.eventCode == 4001 || baseResp.eventCode == 4003) {
                    //Error Transaction ...
                    String errorMsg = baseResp.response.resultMsg.isEmpty() ? "Transaction Canceled" : baseResp.response.resultMsg;
                    // Cancel and failure events report the eventCode as responseCode and send only
                    // a msg, with no data. For example, eventCode 4001 with an empty resultMsg
                    // yields {"responseCode": "4001", "msg": "Transaction Canceled"}. Gson.toJson
                    // quotes and escapes the message text.
                    callback.onFinish("{\"responseCode\": \"" + baseResp.eventCode + "\", \"msg\": " + new Gson().toJson(errorMsg) + "}");
                } else if (!baseResp.response.resultCode.isEmpty() || baseResp.eventCode == 4002) {
                    String resultMsg = baseResp.response.resultMsg;
                    // Only purchase adds msg to this fallback shape. The full response is
                    // serialized under data, and the raw resultCode is used even when it is empty
                    // on event 4002.
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + ", \"msg\": " + new Gson().toJson(resultMsg) + "}");
                }

            });
        } catch (Exception e) {
            // Any exception thrown by the purchase call collapses into a bare responseCode "500"
            // with no data or msg.
            callback.onFinish("{\"responseCode\": \"500\"}");
        }
    }

    /**
     * Voids a whole earlier transaction: voidType is always "full", orderId is the new uuid, and
     * oriOrderId points at the original.
     */
    private void voidTransaction(String uuid, String transactionOrderId, OnFinishedCallback callback) {
        BaseReq<VoidRequest> baseReq = new BaseReq<VoidRequest>();
        baseReq.action = "void";
        baseReq.apiVersion = "1";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        baseReq.dataTimestamp = simpleDateFormat.format(date);
        VoidRequest voidRequest = new VoidRequest();
        voidRequest.orderId = uuid;
        voidRequest.oriOrderId = transactionOrderId;
        voidRequest.voidType = "full";
        baseReq.request = voidRequest;
        try {
            // The SDK method is void_, since void is a Java keyword. The branch order and the
            // codes checked match purchase.
            sunmiPaymentSDKKernel.void_(baseReq, baseResp -> {
                if (baseResp.response.resultCode.equals("00")) {
                    //Success Transaction
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                } else if (baseResp.eventCode == 4000 || baseResp.eventCode == 4001 || baseResp.eventCode == 4003) {
                    //Error Transaction.
                    String errorMsg = baseResp.response.resultMsg.isEmpty() ? "Transaction Canceled" : baseResp.response.resultMsg;
                    callback.onFinish("{\"responseCode\": \"" + baseResp.eventCode + "\", \"msg\": " + new Gson().toJson(errorMsg) + "}");
                } else if (!baseResp.response.resultCode.isEmpty() || baseResp.eventCode == 4002) {
                    // Unlike purchase, this fallback carries only responseCode and data, with no
                    // msg key.
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                }
            });
        } catch (Exception e) {
            callback.onFinish("{\"responseCode\": \"500\"}");
        }
    }

    /**
     * Pre-authorization in USD; paymentType and tip are left unset on the request, unlike
     * purchase.
     */
    private void preAuthorization(String uuid, Integer amount, OnFinishedCallback callback) {
        BaseReq<PreAuthorizationRequest> baseReq = new BaseReq<PreAuthorizationRequest>();
        baseReq.action = "pre_authorization";
        baseReq.apiVersion = "1";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        baseReq.dataTimestamp = simpleDateFormat.format(date);
        PreAuthorizationRequest preAuthorizationRequest = new PreAuthorizationRequest();
        preAuthorizationRequest.orderId = uuid;
        preAuthorizationRequest.currency = "USD";
        preAuthorizationRequest.amount = amount;
        baseReq.request = preAuthorizationRequest;
        try {
            // Success, cancel and fallback responses are shaped the same way as in
            // voidTransaction.
            sunmiPaymentSDKKernel.preAuthorization(baseReq, baseResp -> {
                //This block of code is called when the transaction is successful
                if (baseResp.response.resultCode.equals("00")) {
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                } else if (baseResp.eventCode == 4000 || baseResp.eventCode == 4001 || baseResp.eventCode == 4003) {
                    //This block of code is called when the transaction is canceled or failed
                    String errorMsg = baseResp.response.resultMsg.isEmpty() ? "Transaction Canceled" : baseResp.response.resultMsg;
                    // A cancel or failure reply carries the eventCode and a msg, which defaults to
                    // "Transaction Canceled" when resultMsg is empty.
                    callback.onFinish("{\"responseCode\": \"" + baseResp.eventCode + "\", \"msg\": " + new Gson().toJson(errorMsg) + "}");
                } else if (!baseResp.response.resultCode.isEmpty() || baseResp.eventCode == 4002) {
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                }
            });
        } catch (Exception e) {
            callback.onFinish("{\"responseCode\": \"500\"}");
        }
    }

    /**
     * Adjusts the tip on an earlier transaction: orderId is the new uuid, oriOrderId the original,
     * and the amount parameter holds the tip value from Dart.
     */
    private void tipAdjustment(String uuid, String transactionOrderId, Integer amount, OnFinishedCallback callback) {
        BaseReq<TipAdjustmentRequest> baseReq = new BaseReq<TipAdjustmentRequest>();
        baseReq.action = "tip_adjustment";
        baseReq.apiVersion = "1";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        baseReq.dataTimestamp = simpleDateFormat.format(date);
        TipAdjustmentRequest tipAdjustmentRequest = new TipAdjustmentRequest();
        tipAdjustmentRequest.orderId = uuid;
        tipAdjustmentRequest.currency = "USD";
        tipAdjustmentRequest.oriOrderId = transactionOrderId;
        tipAdjustmentRequest.amount = amount;
        baseReq.request = tipAdjustmentRequest;
        try {
            // The response handling matches the other non-purchase methods, so the fallback has no
            // msg key.
            sunmiPaymentSDKKernel.tipAdjustment(baseReq, baseResp -> {
                //This block of code is called when the transaction is successful
                if (baseResp.response.resultCode.equals("00")) {
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                } else if (baseResp.eventCode == 4000 || baseResp.eventCode == 4001 || baseResp.eventCode == 4003) {
                    //This block of code is called when the transaction is canceled or failed
                    String errorMsg = baseResp.response.resultMsg.isEmpty() ? "Transaction Canceled" : baseResp.response.resultMsg;
                    callback.onFinish("{\"responseCode\": \"" + baseResp.eventCode + "\", \"msg\": " + new Gson().toJson(errorMsg) + "}");
                } else if (!baseResp.response.resultCode.isEmpty() || baseResp.eventCode == 4002) {
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown by the tipAdjustment call are caught here, reported as
            // responseCode "500".
            callback.onFinish("{\"responseCode\": \"500\"}");
        }
    }

    /**
     * Closes the batch with only an orderId set, under the action name "batch_transactions".
     */
    private void batchClose(String uuid, OnFinishedCallback callback) {
        BaseReq<BatchRequest> baseReq = new BaseReq<BatchRequest>();
        baseReq.action = "batch_transactions";
        baseReq.apiVersion = "1";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        baseReq.dataTimestamp = simpleDateFormat.format(date);
        BatchRequest batchRequest = new BatchRequest();
        batchRequest.orderId = uuid;
        baseReq.request = batchRequest;
        try {
            // The kernel method is batch, while the Dart method is named batchClose.
            sunmiPaymentSDKKernel.batch(baseReq, baseResp -> {
                //This block of code is called when the transaction is successful
                if (baseResp.response.resultCode.equals("00")) {
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                } else if (baseResp.eventCode == 4000 || baseResp.eventCode == 4001 || baseResp.eventCode == 4003) {
                    //This block of code is called when the transaction is canceled or failed
                    String errorMsg = baseResp.response.resultMsg.isEmpty() ? "Transaction Canceled" : baseResp.response.resultMsg;
                    callback.onFinish("{\"responseCode\": \"" + baseResp.eventCode + "\", \"msg\": " + new Gson().toJson(errorMsg) + "}");
                } else if (!baseResp.response.resultCode.isEmpty() || baseResp.eventCode == 4002) {
                    // A non-"00" result that is not one of the cancel events is returned with its
                    // raw resultCode and the full serialized response.
                    callback.onFinish("{\"responseCode\": \"" + baseResp.response.resultCode + "\", \"data\": " + new Gson().toJson(baseResp) + "}");
                }
            });
        } catch (Exception e) {
            // An exception from the batch call gives the same bare "500" reply as the other four
            // methods.
            callback.onFinish("{\"responseCode\": \"500\"}");
        }
    }
}
