/*
 * Bridges the Flutter method channel "paxpay" to a PaxpayModule. onMethodCall matches each
 * incoming method name, reads its string arguments from the call and passes them on, then returns
 * the module's result map to Dart through the call's Result. onAttachedToEngine creates the
 * channel and the module, so it must run before any call can arrive.
 */
package com.cyteno.paxpay;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class PaxpayPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    //region  =================================== Properties  =====================================
    //  变量
    private MethodChannel channel;
    private PaxpayModule paxpayModule;
    //endregion


    //region  ====================================   init =====================================
    //  初始化、设置
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "paxpay");
        channel.setMethodCallHandler(this);
        // The module keeps the application context for all terminal, printer and Wi-Fi calls.
        paxpayModule = new PaxpayModule(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handler stops further channel calls from reaching this object.
        channel.setMethodCallHandler(null);
    }
    //endregion

    //region ====================================  Aciton ========================================
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names are compared exactly, and any name not matched below falls through to
        // notImplemented.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("processSale")) {
            // A missing argument arrives as null and is passed on unchecked; with printReceipt
            // null, the ExtData tag reads null.
            String saleAmount = call.argument("saleAmount");
            String tipAmount = call.argument("tipAmount");
            String ecrRefNum = call.argument("ecrRefNum");
            String ticketNum = call.argument("ticketNum");
            String printReceipt = call.argument("printReceipt");
            // The Result is answered only from the module's callback, so the Dart call waits until
            // the terminal has replied.
            paxpayModule.sendTransaction(saleAmount, tipAmount, ecrRefNum, ticketNum, printReceipt, new PaxpayModule.FinishCallback<HashMap<String, Object>>() {
                @Override
                public void onFinish(HashMap<String, Object> resp) {
                    result.success(resp);
                }
            });
        } else if (call.method.equals("tipAdjust")) {
            String tipAmount = call.argument("tipAmount");
            String ecrRefNum = call.argument("ecrRefNum");
            String refNum = call.argument("refNum");
            paxpayModule.tipAdjust(tipAmount, ecrRefNum, refNum, new PaxpayModule.FinishCallback<HashMap<String, String>>() {
                @Override
                public void onFinish(HashMap<String, String> resp) {
                    result.success(resp);
                }
            });
        } else if (call.method.equals("print")) {
            String printData = call.argument("printData");
            paxpayModule.print(printData, new PaxpayModule.FinishCallback<HashMap<String, String>>() {
                @Override
                public void onFinish(HashMap<String, String> resp) {
                    result.success(resp);
                }
            });
        } else if (call.method.equals("startService")) {
            paxpayModule.startService();
            // Unlike the other calls, this one replies null at once, before the listening service
            // has reported success or failure.
            result.success(null);
        } else if (call.method.equals("setWifiStatic")) {
            String ip = call.argument("ip");
            String gateway = call.argument("gateway");

            paxpayModule.setWifiStatic(ip, gateway, new PaxpayModule.FinishCallback<HashMap<String, String>>() {
                @Override
                public void onFinish(HashMap<String, String> resp) {
                    result.success(resp);
                }
            });
        } else {
            result.notImplemented();
        }
    }


    //endregion
}
