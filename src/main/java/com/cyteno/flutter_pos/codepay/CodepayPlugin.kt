/*
 * Bridges a Flutter method channel named codepay to card payments and a receipt printer. Sales,
 * auths and refunds take one of two paths: an Intent started with startActivityForResult, whose
 * reply comes back through onActivityResult, or a WebSocket link to a terminal at a given IP
 * through ECRHubClient, whose callbacks run on SDK threads. Both paths build the same reply map:
 * resultCode and resultTxt, plus transaction fields when the code is "000". That map answers the
 * single pending MethodChannel.Result kept in resultCallback, which is cleared once answered. The
 * activity, set and cleared by the ActivityAware hooks, is needed to start the Intent and to give
 * the WebSocket client its context.
 */
package com.cyteno.flutter_pos.codepay

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.cyteno.codepay.CodepayPrinter
import com.codepay.register.sdk.client.ECRHubClient
import com.codepay.register.sdk.client.ECRHubConfig
import com.codepay.register.sdk.client.payment.PaymentRequestParams
import com.codepay.register.sdk.client.payment.PaymentResponseParams
import com.codepay.register.sdk.listener.ECRHubConnectListener
import com.codepay.register.sdk.listener.ECRHubResponseCallBack
import com.codepay.register.sdk.util.Constants
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONException
import org.json.JSONObject

/**
 * One object serves as both the channel handler and the activity-result listener, so replies to
 * the Intents it launches come back to it.
 */
class CodepayPlugin: FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware, PluginRegistry.ActivityResultListener {

    private lateinit var channel : MethodChannel
    private var activity: Activity? = null
    /**
     * Holds the one Flutter reply awaiting a payment outcome. Each payment call stores its result
     * here before starting work, replacing any earlier value. It is set back to null once
     * answered, so a later success call through the safe call does nothing.
     */
    var resultCallback: MethodChannel.Result? = null

    companion object {
        /**
         * Tags the Intents launched here so onActivityResult can tell their replies from other
         * activities' results.
         */
        const val CODEPAY_REQUEST_CODE = 1001
        const val CHANNEL = "codepay"
        /**
         * Kept in the companion and assigned in connectViaWs before any connect. The WebSocket
         * sale and refund paths read it only after a connection has succeeded, so it is set by
         * then.
         */
        lateinit var mClient: ECRHubClient
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Registers for activity results before any Intent can be launched, and initialises the
     * printer SDK with this activity.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this)
        CodepayPrinter.initSdk(binding.activity)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Re-registers the result listener on the new binding after a configuration change. The
     * printer is initialised again by each print call, not here.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
            "startAuth" -> {
                // Missing arguments fall back to defaults: an amount of "0", and for ecrRefNum the
                // current epoch time in milliseconds as text.
                val saleAmount = call.argument<String>("saleAmount") ?: "0"
                val ecrRefNum = call.argument<String>("ecrRefNum") ?: System.currentTimeMillis().toString()
                resultCallback = result
                startAuth(saleAmount, ecrRefNum)
            }
            "startTransaction" -> {
                val saleAmount = call.argument<String>("saleAmount") ?: "0"
                val tipAmount = call.argument<String>("tipAmount") ?: "0"
                val ecrRefNum = call.argument<String>("ecrRefNum") ?: System.currentTimeMillis().toString()
                // printReceipt is passed through unchanged as receipt_print_mode. The two Booleans
                // become 1 or 0 in the JSON payload.
                val printReceipt = call.argument<Int>("printReceipt") ?: 0
                val onScreenTip = call.argument<Boolean>("onScreenTip") ?: false
                val onScreenSignature = call.argument<Boolean>("onScreenSignature") ?: false
                resultCallback = result
                startTransaction(saleAmount, tipAmount, ecrRefNum, printReceipt, onScreenTip, onScreenSignature)
            }
            "startRefund" -> {
                val refundAmount = call.argument<String>("refundAmount") ?: "0"
                val ecrRefNum = call.argument<String>("ecrRefNum") ?: System.currentTimeMillis().toString()
                val printReceipt = call.argument<Int>("printReceipt") ?: 0
                val onScreenSignature = call.argument<Boolean>("onScreenSignature") ?: false
                resultCallback = result
                startRefund(refundAmount, ecrRefNum, printReceipt, onScreenSignature)
            }
            "startTransactionViaWs" -> {
                val saleAmount = call.argument<String>("saleAmount") ?: "0"
                val tipAmount = call.argument<String>("tipAmount") ?: "0"
                val ecrRefNum = call.argument<String>("ecrRefNum") ?: System.currentTimeMillis().toString()
                val printReceipt = call.argument<Int>("printReceipt") ?: 0
                val onScreenTip = call.argument<Boolean>("onScreenTip") ?: false
                val onScreenSignature = call.argument<Boolean>("onScreenSignature") ?: false
                val ipAddress = call.argument<String>("ipAddress") ?: "0"
                resultCallback = result
                startTransactionViaWs(saleAmount, tipAmount, ecrRefNum, printReceipt, onScreenTip, onScreenSignature, ipAddress)
            }
            "startRefundViaWs" -> {
                val refundAmount = call.argument<String>("refundAmount") ?: "0"
                val ecrRefNum = call.argument<String>("ecrRefNum") ?: System.currentTimeMillis().toString()
                val printReceipt = call.argument<Int>("printReceipt") ?: 0
                val onScreenSignature = call.argument<Boolean>("onScreenSignature") ?: false
                val ipAddress = call.argument<String>("ipAddress") ?: "0"
                resultCallback = result
                startRefundViaWs(refundAmount, ecrRefNum, printReceipt, onScreenSignature, ipAddress)
            }
            "print" -> {
                // printData may be null and is passed to the printer as it is.
                val printData = call.argument<String>("printData")
                activity?.let {
                    // Re-initialises the printer with the current activity on each print, so a
                    // reattached activity is used. Without an activity the call goes straight to
                    // print.
                    CodepayPrinter.initSdk(it)
                }
                // The printer's reply goes to this call's own result, not to resultCallback, so
                // printing leaves a pending payment reply untouched.
                CodepayPrinter.print(printData) { result.success(it) }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Builds the Intent for an auth: the fixed action, the version, topic and app_id extras, and
     * biz_data as a JSON string. Unlike a sale, it sends no card_type, tip, print or on-screen
     * fields.
     */
    private fun startAuth(saleAmount: String, ecrRefNum: String) {
        val intent = Intent()
        intent.setAction("com.codepay.transaction.call")
        intent.putExtra("version", "2.0")
        intent.putExtra("topic", "ecrhub.pay.order")
        intent.putExtra("app_id", "YOUR_APP_ID")

        try {
            val bizData = JSONObject()
            bizData.put("trans_type", "4")//交易类型
            bizData.put("merchant_order_no", ecrRefNum)
            bizData.put("pay_scenario", "SWIPE_CARD")
            bizData.put("order_amount", saleAmount)
            intent.putExtra("biz_data", bizData.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // startActivityForResult is posted to the main looper so it runs on the UI thread. The
        // activity is read when the post runs, and if none is attached then, nothing is launched.
        Handler(Looper.getMainLooper()).post {
            activity?.startActivityForResult(intent, CODEPAY_REQUEST_CODE)
        }
    }

    /**
     * Same Intent shape as startAuth with a different trans_type, adding card_type, tip, receipt
     * print mode and the on-screen flags. For example, saleAmount "10.00", tipAmount "1.50" and
     * onScreenTip true give biz_data with order_amount "10.00", tip_amount "1.50" and
     * on_screen_tip 1.
     */
    private fun startTransaction(saleAmount: String, tipAmount: String,
                                 ecrRefNum: String,
                                 printReceipt: Int, onScreenTip: Boolean,
                                 onScreenSignature: Boolean) {
        val intent = Intent()
        intent.setAction("com.codepay.transaction.call")
        intent.putExtra("version", "2.0")
        intent.putExtra("topic", "ecrhub.pay.order")
        intent.putExtra("app_id", "YOUR_APP_ID")

        try {
            val bizData = JSONObject()
            bizData.put("trans_type", "1")//交易类型
            bizData.put("merchant_order_no", ecrRefNum)
            bizData.put("pay_scenario", "SWIPE_CARD")
            bizData.put("card_type", "2")
            bizData.put("order_amount", saleAmount)
            bizData.put("tip_amount", tipAmount)
            bizData.put("receipt_print_mode", printReceipt)
            bizData.put("on_screen_signature", if (onScreenSignature) 1 else 0)
            bizData.put("on_screen_tip", if (onScreenTip) 1 else 0)
            intent.putExtra("biz_data", bizData.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Handler(Looper.getMainLooper()).post {
            activity?.startActivityForResult(intent, CODEPAY_REQUEST_CODE)
        }
    }

    /**
     * Refund reuses the sale payload with its own trans_type. The refund amount goes into
     * order_amount, and no tip fields are sent.
     */
    private fun startRefund(refundAmount: String,
                            ecrRefNum: String,
                            printReceipt: Int,
                            onScreenSignature: Boolean) {
        val intent = Intent()
        intent.setAction("com.codepay.transaction.call")
        intent.putExtra("version", "2.0")
        intent.putExtra("topic", "ecrhub.pay.order")
        intent.putExtra("app_id", "YOUR_APP_ID")

        try {
            val bizData = JSONObject()
            bizData.put("trans_type", "3")//交易类型
            bizData.put("merchant_order_no", ecrRefNum)
            bizData.put("pay_scenario", "SWIPE_CARD")
            bizData.put("card_type", "2")
            bizData.put("order_amount", refundAmount)
            bizData.put("receipt_print_mode", printReceipt)
            bizData.put("on_screen_signature", if (onScreenSignature) 1 else 0)
            intent.putExtra("biz_data", bizData.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Handler(Looper.getMainLooper()).post {
            activity?.startActivityForResult(intent, CODEPAY_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only replies to CODEPAY_REQUEST_CODE are consumed; one without data (the user backed out)
        // is answered with a null resultCode. Anything else returns false so other listeners can
        // handle it.
        if (requestCode == CODEPAY_REQUEST_CODE) {
            val responseCode = data?.getStringExtra("response_code")
            val responseMsg = data?.getStringExtra("response_msg")
            val bizData = data?.getStringExtra("biz_data")
            val resultMap = hashMapOf<String, Any?>(
                "resultCode" to responseCode,
                "resultTxt" to responseMsg
            )
            // Transaction fields are added only for code "000" with a biz_data payload. Any other
            // code, including null when the user backed out, returns just resultCode and
            // resultTxt.
            if ("000" == responseCode && bizData != null) {
                try {
                    val jsonObject = JSONObject(bizData)
                    // order_amount, trans_no, auth_code, card_no, pay_method_id and merchant_no
                    // are required. If one is missing, getString throws, the catch keeps the
                    // fields put so far, and the reply still goes out with them. tip_amount and
                    // signature_url get defaults when absent.
                    val orderAmount = jsonObject.getString("order_amount")
                    val tip = jsonObject.optString("tip_amount", "0")
                    // For example, order_amount "10.00" and tip_amount "1.50" give totalAmount
                    // 11.5 and tipAmount 1.5. With no tip_amount, the total equals the order
                    // amount.
                    val total = orderAmount.toDouble() + tip.toDouble()
                    resultMap["transactionNumber"] = jsonObject.getString("trans_no")
                    resultMap["authCode"] = jsonObject.getString("auth_code")
                    // Only the last four characters of the card number are returned, so
                    // "************1234" becomes "1234".
                    resultMap["cardNum"] = jsonObject.getString("card_no").takeLast(4)
                    resultMap["cardType"] = jsonObject.getString("pay_method_id")
                    // ecrRefNum in the reply carries trans_no, the same value as
                    // transactionNumber, not the merchant order number that was sent.
                    resultMap["ecrRefNum"] = jsonObject.getString("trans_no")
                    resultMap["totalAmount"] = total
                    resultMap["tipAmount"] = tip.toDouble()
                    resultMap["merchantNo"] = jsonObject.getString("merchant_no")
                    resultMap["signatureUrl"] = jsonObject.optString("signature_url", "")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            resultCallback?.success(resultMap)
            resultCallback = null
            return true
        }
        return false
    }

    // local payment
    private var isConnected = false

    // The terminal address of the current link
    private var connectedIp: String? = null

    // Answers the pending payment on the main thread, where Flutter takes replies; the WebSocket
    // SDK calls back on its own threads.
    private fun answer(resultMap: HashMap<String, Any?>) {
        Handler(Looper.getMainLooper()).post {
            resultCallback?.success(resultMap)
            resultCallback = null
        }
    }

    /**
     * Suspends until the connection outcome is known and returns whether requests may be sent. On
     * any failure the pending Flutter result is answered here (on the main thread, as every reply),
     * so callers only return when this yields false.
     */
    private suspend fun connectViaWs(ip:String) = suspendCancellableCoroutine<Boolean> { cont ->
        if (isConnected && ip == connectedIp) {
            // A link to the same IP that is still marked connected is reused without a new init.
            cont.resume(true)
            return@suspendCancellableCoroutine
        }
        // The IP is recorded before the outcome is known. After a failure isConnected stays false,
        // so the next call, to any IP, connects again.
        connectedIp = ip
        // Guards the continuation. The no-activity path, the listener callbacks and the connect
        // exception may each fire, but only the first to flip this flag answers Flutter and
        // resumes. A disconnect after a successful connect only clears isConnected.
        val resumed = AtomicBoolean(false)

        val activityContext = activity?.applicationContext
        if (activityContext == null) {
            val resultMap = hashMapOf<String, Any?>("resultCode" to "500", "resultTxt" to "No activity attached")
            answer(resultMap)
            if (resumed.compareAndSet(false, true)) cont.resume(false)
            return@suspendCancellableCoroutine
        }

        // A default ECRHubConfig is used, and the instance from getInstance is initialised again
        // with a fresh listener on every new connection attempt.
        val builder = ECRHubConfig()
        mClient = ECRHubClient.getInstance()
        mClient.init(builder, object : ECRHubConnectListener {
            override fun onConnect() {
                isConnected = true
                if (resumed.compareAndSet(false, true)) cont.resume(true)
            }

            override fun onDisconnect() {
                isConnected = false
                if (resumed.compareAndSet(false, true)) {
                    val resultMap = hashMapOf<String, Any?>("resultCode" to "500", "resultTxt" to "Disconnected")
                    answer(resultMap)
                    cont.resume(false)
                }
            }

            override fun onError(err: String, msg: String) {
                isConnected = false
                if (resumed.compareAndSet(false, true)) {
                    val resultMap = hashMapOf<String, Any?>(
                        "resultCode" to err,
                        "resultTxt" to msg
                    )
                    answer(resultMap)
                    cont.resume(false)
                }
            }

        }, activityContext, Constants.ECRHubType.WLAN)

        try {
            // Success is reported later through onConnect. Only an exception thrown right here is
            // handled in this block, answered with code 500 and the exception message.
            mClient.connect("ws://$ip:35779") //连接成功回调ECRHubConnectListener.onConnect()
        } catch (e: Exception) {
            if (resumed.compareAndSet(false, true)) {
                isConnected = false
                val resultMap = hashMapOf<String, Any?>(
                    "resultCode" to "500",
                    "resultTxt" to e.message
                )
                answer(resultMap)
                cont.resume(false)
            }
        }

        cont.invokeOnCancellation {

        }
    }

    private fun startTransactionViaWs(saleAmount: String, tipAmount: String,
                                      ecrRefNum: String,
                                      printReceipt: Int, onScreenTip: Boolean,
                                      onScreenSignature: Boolean,
                                      ipAddress: String) {
        // Each call launches in a new IO scope, so the suspended connect does not hold the thread
        // that called onMethodCall.
        CoroutineScope(Dispatchers.IO).launch {
            val ok = connectViaWs(ipAddress)
            // A failed connection has answered the pending result already; no request is sent.
            if (!ok) return@launch

            // Sale fields mirror the Intent payload, but here the on-screen flags are Booleans,
            // and no trans_type or card_type is set.
            val requestParams = PaymentRequestParams()
            requestParams.app_id = "YOUR_APP_ID"
            requestParams.merchant_order_no = ecrRefNum
            requestParams.order_amount = saleAmount
            requestParams.tip_amount = tipAmount
            requestParams.pay_scenario = "SWIPE_CARD"
            requestParams.on_screen_signature = onScreenSignature
            requestParams.on_screen_tip = onScreenTip
            requestParams.receipt_print_mode = printReceipt

            // Both callbacks reply through answer(), which posts to the main thread and clears
            // resultCallback.
            mClient.payment.sale(requestParams, object : ECRHubResponseCallBack {
                override fun onError(err: String?, errMsg: String?) {
                    val resultMap = hashMapOf<String, Any?>(
                        "resultCode" to err,
                        "resultTxt" to errMsg
                    )
                    answer(resultMap)
                }

                override fun onSuccess(responseParams: PaymentResponseParams) {
                    var code = responseParams.response_code
                    // The WebSocket SDK reports success as "0". It is mapped to "000" so Flutter
                    // sees one success code on both paths.
                    if ("0" == code) {
                        code = "000"
                    }
                    val msg = responseParams.response_msg
                    val bizData = responseParams.biz_data
                    val resultMap = hashMapOf<String, Any?>(
                        "resultCode" to code,
                        "resultTxt" to msg
                    )
                    if ("000" == code && bizData != null) {
                        try {
                            // For example, order_amount "20.00" and tip_amount "2.00" give
                            // totalAmount 22.0 and tipAmount 2.0. Unlike the Intent path, no
                            // signatureUrl is returned.
                            val orderAmount = bizData.order_amount.toDouble()
                            val tip = bizData.tip_amount.toDouble()
                            val total = orderAmount + tip

                            resultMap["transactionNumber"] = bizData.trans_no
                            resultMap["authCode"] = bizData.auth_code
                            resultMap["cardNum"] = bizData.card_no.takeLast(4)
                            resultMap["cardType"] = bizData.pay_method_id
                            resultMap["ecrRefNum"] = bizData.trans_no
                            resultMap["totalAmount"] = total
                            resultMap["tipAmount"] = tip
                            resultMap["merchantNo"] = bizData.merchant_no

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    answer(resultMap)
                }
            })
        }
    }

    private fun startRefundViaWs(
        refundAmount: String,
        ecrRefNum: String,
        printReceipt: Int,
        onScreenSignature: Boolean,
        ipAddress: String
    ) {
        // Same connect-then-request flow as startTransactionViaWs. A failed connect has already
        // answered Flutter, so no request is sent.
        CoroutineScope(Dispatchers.IO).launch {
            val ok = connectViaWs(ipAddress)
            if (!ok) return@launch

            val requestParams = PaymentRequestParams()
            requestParams.app_id = "YOUR_APP_ID"
            requestParams.merchant_order_no = ecrRefNum
            requestParams.order_amount = refundAmount
            requestParams.pay_scenario = "SWIPE_CARD"
            requestParams.on_screen_signature = onScreenSignature
            requestParams.receipt_print_mode = printReceipt

            // The refund request sends no tip amount or on-screen tip flag.
            mClient.payment.refund(requestParams, object : ECRHubResponseCallBack {
                override fun onError(err: String?, errMsg: String?) {
                    val resultMap = hashMapOf<String, Any?>(
                        "resultCode" to err,
                        "resultTxt" to errMsg
                    )
                    answer(resultMap)
                }

                override fun onSuccess(responseParams: PaymentResponseParams) {
                    var code = responseParams.response_code
                    if ("0" == code) {
                        code = "000"
                    }
                    val msg = responseParams.response_msg
                    val bizData = responseParams.biz_data

                    val resultMap = hashMapOf<String, Any?>(
                        "resultCode" to code,
                        "resultTxt" to msg
                    )
                    if ("000" == code && bizData != null) {
                        try {
                            // The refund total is order_amount alone, and tipAmount is fixed at
                            // 0.0. For example, order_amount "5.00" gives totalAmount 5.0.
                            val total = bizData.order_amount.toDouble()

                            resultMap["transactionNumber"] = bizData.trans_no
                            resultMap["authCode"] = bizData.auth_code
                            resultMap["cardNum"] = bizData.card_no.takeLast(4)
                            resultMap["cardType"] = bizData.pay_method_id
                            resultMap["ecrRefNum"] = bizData.trans_no
                            resultMap["totalAmount"] = total
                            resultMap["tipAmount"] = 0.0
                            resultMap["merchantNo"] = bizData.merchant_no

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    answer(resultMap)
                }
            })
        }
    }
}
