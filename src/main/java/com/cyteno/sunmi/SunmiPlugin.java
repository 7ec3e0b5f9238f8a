/*
 * Exposes a Sunmi printer to Flutter over the "sunmi" method channel and prints a Base64 image
 * sent as printData. onAttachedToEngine stores the application context and asks PrinterSdk for
 * printers, keeping the reported default printer in selectPrinter for print to use. print sends
 * one transaction of a binarised bitmap followed by autoOut and replies through FinishCallback
 * with "Success", the printer's message or the exception text.
 */
package com.cyteno.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.PrintResult;
import com.sunmi.printerx.enums.ImageAlgorithm;
import com.sunmi.printerx.style.BitmapStyle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

public class SunmiPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    //region  =================================== Properties  =====================================
    //  变量
    private MethodChannel channel;
    /**
     * Stays null until the PrinterSdk listener reports a default printer through onDefPrinter.
     */
    private PrinterSdk.Printer selectPrinter;
    private Context mContext;
    //endregion


    //region  ====================================   init =====================================
    //  初始化、设置
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sunmi");
        channel.setMethodCallHandler(this);
        // The context is kept so that print can repeat the printer lookup later.
        mContext = flutterPluginBinding.getApplicationContext();
        initPrinter();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
    //endregion

    //region ====================================  Aciton ========================================
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("print")) {
            // The printData argument goes straight to print, and the reply comes from either the
            // print result or the exception branch.
            print(call.<String>argument("printData"), new FinishCallback<HashMap<String, String>>(){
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

    //region =============================   Printer  ================================
    private void initPrinter() {
        //init printer
        try {
            // Only onDefPrinter is used to choose a printer; the list passed to onPrinters is
            // ignored.
            PrinterSdk.getInstance().getPrinter(mContext, new PrinterSdk.PrinterListen() {

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {

                }

                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    selectPrinter = printer;
                }
            });
        } catch (SdkException e) {
            // If getPrinter throws, selectPrinter keeps its old value, and the next print call
            // tries the lookup again.
            e.printStackTrace();
        }
    }
    /**
     * Prints one bitmap and reports either "Success" or the printer's message. Any exception, such
     * as data that is no Base64 or no printer found yet, is reported as a message too.
     */
    private void print(String printData, FinishCallback<HashMap<String, String>> callback) {
        // The printer lookup is tried again while none has been found.
        if (selectPrinter == null) initPrinter();
        try {
            byte[] signData= Base64.decode(printData,Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(signData, 0, signData.length);

            BitmapStyle style = BitmapStyle.getStyle();
            // The image is reduced to black and white with the BINARIZATION algorithm, which is
            // given the value 200.
            style.setAlgorithm(ImageAlgorithm.BINARIZATION);
            style.setValue(200);

            LineApi lineApi =
                    selectPrinter.lineApi();
            // Trans mode is switched on before the bitmap and autoOut commands. It is switched off
            // again straight after printTrans is called, without waiting for onResult.
            lineApi.enableTransMode(true);
            lineApi.printBitmap(bitmap, style);
            lineApi.autoOut();
            lineApi.printTrans(new PrintResult() {
                @Override
                public void onResult(int code, String msg) {
                    // Code 0 is reported as "Success", and any other code passes the printer's msg
                    // through unchanged.
                    if (code == 0) {
                        final HashMap respMap = new HashMap<String, Object>();
                        respMap.put("message", "Success");
                        callback.onFinish(respMap);
                    } else {
                        final HashMap respMap = new HashMap<String, Object>();
                        respMap.put("message", msg);
                        callback.onFinish(respMap);
                    }
                }
            });
            lineApi.enableTransMode(false);
        } catch (Exception e) {
            e.printStackTrace();
            final HashMap respMap = new HashMap<String, Object>();
            // The error text is prefixed so Dart can tell it apart from a printer result
            // message.
            respMap.put("message", "printer sdk exception " + e.getMessage());
            callback.onFinish(respMap);
        }
    }
    //endregion

    public interface FinishCallback<T> {
        /**
         * Receives the single reply map for one print request, which the plugin hands to the
         * Flutter Result.
         */
        void onFinish(T result);
    }

}
