/*
 * Drives a PAX payment terminal through the POSLink library for a caller that gets each answer
 * through a FinishCallback. sendTransaction and tipAdjust each build a fresh CommSetting and
 * PaymentRequest. Each runs ProcessTrans on a POSLinkThreadPool worker and posts a HashMap of
 * response fields back through runUIThread. print and setWifiStatic follow the same shape with
 * AppThreadPool, handing work to the terminal's printer or network settings. startService starts
 * the BroadPOS listening service, and the only state shared between calls is the Context given to
 * the constructor.
 */
package com.cyteno.paxpay;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.pax.poslink.CommSetting;
import com.pax.poslink.POSLinkAndroid;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.broadpos.BroadPOSCommunicator;
import com.pax.poslink.entity.WifiParam;
import com.pax.poslink.peripheries.MiscSettings;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.poslink.POSLinkCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PaxpayModule {

    //region  ====================================   init =====================================
    //  初始化、设置
    public PaxpayModule(Context context) {
        // The Context is kept for every later POSLink, printer and Wi-Fi call; the plugin passes
        // the application context here.
        this.context = context;
    }

    public void startService() {
        // onSuccess does nothing, so the caller is not told when the service is up. onFail calls
        // startService again at once, with no delay or limit on the number of attempts.
        BroadPOSCommunicator.getInstance(context).startListeningService(new BroadPOSCommunicator.StartListenerCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String errorMsg) {
                // retry until the listening service starts
                startService();
            }
        });
    }

    //endregion

    //region ====================================  Aciton ========================================
    //  用户动作，按键，执行功能
    public void sendTransaction(String saleAmount, String tipAmount, String ecrRefNum, String ticketNum, String printReceipt, FinishCallback<HashMap<String, Object>> callback) {
        // setup setting
        final CommSetting setting = new CommSetting();
        // Each call builds its own CommSetting and runs POSLinkAndroid.init with it before the
        // PosLink is created, and the same setting is then given to that PosLink.
        setting.setTimeOut("60000");
        POSLinkAndroid.init(context, setting);

        final PaymentRequest request = new PaymentRequest();
        // The amounts are passed on as the caller's strings without parsing. TenderType and
        // TransType are fixed, so every call of this method sends the same kind of transaction.
        request.Amount = saleAmount;
        request.TipAmt = tipAmount;
        request.TenderType = 1;
        request.TransType = 2;
        request.ECRRefNum = ecrRefNum;
        request.InvNum = ticketNum;
        // MessageFormat puts printReceipt in place of {0}, so "1" gives
        // <ReceiptPrint>1</ReceiptPrint>, and a null argument is written as the text null. The
        // other ExtData tags are the same for every sale.
        request.ExtData = MessageFormat.format("<SignatureCapture>1</SignatureCapture><TipRequest>0</TipRequest><GetSign>1</GetSign><ReceiptPrint>{0}</ReceiptPrint><ForceDuplicate>1</ForceDuplicate>", printReceipt);

        final PosLink poslink = POSLinkCreator.createPoslink(context);
        poslink.SetCommSetting(setting);
        poslink.PaymentRequest = request;
        String strRequest = new Gson().toJson(poslink.PaymentRequest);
        Log.d("debug", "pax request: " + strRequest);

        // The request, setting and PosLink are final so the anonymous runnable can capture them,
        // and ProcessTrans is called on the pool's worker rather than on the calling thread.
        POSLinkThreadPool.getInstance().runInSingleThread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                ProcessTransResult ptr = new ProcessTransResult();
                ptr = poslink.ProcessTrans();

                String responseStr = new Gson().toJson(poslink.PaymentResponse);
                Log.d("debug", "pax payment result: " + responseStr);
                //最终结果
                final HashMap respMap = new HashMap<String, Object>();
                respMap.put("message", poslink.PaymentResponse.Message);
                respMap.put("authCode", poslink.PaymentResponse.AuthCode);
                // The response's RefNum is reported as transactionNumber. tipAdjust later puts its
                // refNum argument into OrigRefNum.
                respMap.put("transactionNumber", poslink.PaymentResponse.RefNum);
                respMap.put("resultTxt", poslink.PaymentResponse.ResultTxt);
                respMap.put("resultCode", poslink.PaymentResponse.ResultCode);
                // The approved amounts are divided by 100, and an empty string counts as zero. For
                // example, an ApprovedAmount of "1250" parses to 1250.0 and is stored as 12.5.
                double totalAmount = Double.parseDouble(poslink.PaymentResponse.ApprovedAmount.isEmpty() ? "0" : poslink.PaymentResponse.ApprovedAmount) / 100;
                double tipAmount = Double.parseDouble(poslink.PaymentResponse.ApprovedTipAmount.isEmpty() ? "0" : poslink.PaymentResponse.ApprovedTipAmount) / 100;
                respMap.put("totalAmount", totalAmount);
                respMap.put("tipAmount", tipAmount);
                respMap.put("cardNum", poslink.PaymentResponse.BogusAccountNum);
                respMap.put("cardType", poslink.PaymentResponse.CardType);
                respMap.put("additionalInfo", poslink.PaymentResponse.ExtData);

                // 签名转为 PNG 并以 Base64 返回
                if (!poslink.PaymentResponse.SignData.isEmpty()) {
                    Bitmap bitmap = POSLinkPrinter.convertSignDataToBitmap(poslink.PaymentResponse.SignData);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();

                    String imgData = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    respMap.put("signature", imgData);
                }

                // Every other key above is put even when its value is empty, so the caller always
                // sees the same keys apart from signature. The map is posted through runUIThread
                // instead of being handed over on the worker.
                POSLinkThreadPool.getInstance().runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(respMap);
                    }
                });
            }
        });
    }

    /**
     * Adjusts an earlier transaction named by refNum and answers with only the message and
     * resultTxt fields. The steps follow sendTransaction: a fresh setting and init, the request on
     * a new PosLink, ProcessTrans on a POSLinkThreadPool worker, and the reply through
     * runUIThread.
     */
    public void tipAdjust(String tipAmount, String ecrRefNum, String refNum, FinishCallback<HashMap<String, String>> callback) {
        // setup setting
        final CommSetting setting = new CommSetting();
        setting.setTimeOut("60000");
        POSLinkAndroid.init(context, setting);

        final PaymentRequest request = new PaymentRequest();
        // The adjustment's Amount is the new tip.
        request.Amount = tipAmount;
        request.TenderType = 1;
        request.TransType = 10;
        request.OrigRefNum = refNum;
        request.ECRRefNum = ecrRefNum;

        final PosLink poslink = POSLinkCreator.createPoslink(context);
        poslink.SetCommSetting(setting);
        poslink.PaymentRequest = request;
        
        POSLinkThreadPool.getInstance().runInSingleThread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ProcessTransResult ptr = new ProcessTransResult();
                ptr = poslink.ProcessTrans();

                final HashMap respMap = new HashMap<String, Object>();
                respMap.put("message", poslink.PaymentResponse.Message);
                respMap.put("resultTxt", poslink.PaymentResponse.ResultTxt);
                POSLinkThreadPool.getInstance().runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(respMap);
                    }
                });
            }
        });
    }

    /**
     * Decodes a Base64 image on the calling thread before printing it on the terminal. Text that
     * is not valid Base64 makes Base64.decode throw IllegalArgumentException, which the catch
     * reports as a message starting with "try and catch ".
     */
    public void print(String printData, FinishCallback<HashMap<String, String>> callback) {
        try {
            byte[] imageData= Base64.decode(printData,Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            // The catch covers only decoding and scheduling, so anything thrown inside this
            // runnable does not reach it. The printer's answer goes back on the main thread.
            AppThreadPool.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // setup setting
                    final CommSetting setting = new CommSetting();
                    setting.setTimeOut("60000");
                    POSLinkAndroid.init(context, setting);

                    // The gray level, print width and typeface are set again on the printer before
                    // every print.
                    POSLinkPrinter printer=POSLinkPrinter.getInstance(context);
                    printer.setGray(500);//设置浓度
                    printer.setPrintWidth(404);
                    printer.setTypeFace(Typeface.MONOSPACE);
                    printer.print(bitmap, new POSLinkPrinter.PrintListener() {
                                @Override
                                public void onSuccess() {
                                    final HashMap respMap = new HashMap<String, Object>();
                                    respMap.put("message", "Success");
                                    AppThreadPool.getInstance().runOnUiThread(() -> callback.onFinish(respMap));
                                }
                                @Override
                                public void onError(ProcessResult processResult) {
                                    final HashMap respMap = new HashMap<String, Object>();
                                    respMap.put("message", processResult.getMessage());
                                    AppThreadPool.getInstance().runOnUiThread(() -> callback.onFinish(respMap));
                                }
                            }, 1,
                            new boolean[]{true});

                }
            });
        } catch (Exception e) {
            // Unlike the listener replies, this reply is given directly on the thread that called
            // print.
            final HashMap respMap = new HashMap<String, Object>();
            respMap.put("message", "try and catch " + e.getMessage());
            callback.onFinish(respMap);
        }

    }

    /**
     * Switches the terminal's Wi-Fi to a static address, with only the IP and gateway supplied by
     * the caller. MiscSettings.setWifiStaticIp runs on an AppThreadPool thread, and its boolean is
     * reported on the UI thread as "Succeed" or "Failed".
     */
    public void setWifiStatic(String localIp, String localGateway, FinishCallback<HashMap<String, String>> callback) {
        AppThreadPool.getInstance().runInOtherThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String subnetMask = "255.255.255.0";
                        boolean isDhcp = false;
                        String dns1 = "8.8.8.8";
                        String dns2 = "";
                        int networkPrefixLength = 24;
                        boolean reconnect = true;

                        WifiParam wifiParam = new WifiParam();
                        wifiParam.setSubnetMask(subnetMask);
                        wifiParam.setDhcp(isDhcp);
                        wifiParam.setLocalIp(localIp);
                        wifiParam.setDns1(dns1);
                        wifiParam.setGateway(localGateway);
                        wifiParam.setDns2(dns2);
                        wifiParam.setNetworkPrefixLength(networkPrefixLength);
                        wifiParam.setReconnect(reconnect);
                        boolean isSuccess = MiscSettings.setWifiStaticIp(context,wifiParam);

                        AppThreadPool.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final HashMap respMap = new HashMap<String, Object>();
                                if(!isSuccess) {
                                    respMap.put("message", "Failed");
                                } else {
                                    respMap.put("message", "Succeed");
                                }
                                callback.onFinish(respMap);
                            }
                        });
                    }
                });
    }

    /**
     * 显示提示对话框。
     */
    private void prompt(String message) {
        DialogFragment frag = new PromptDialogFragment();
        frag.show(frag.getChildFragmentManager(), "prompt");
    }
    //endregion

    //region  =================================== Tools  =====================================
    private static String findXml(String xml, String tag) {
        xml = "<root>" + xml + "</root>";
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        SAXReader reader = new SAXReader();
        try {
            Document document = reader.read(inputStream);
            Element root = document.getRootElement();
            Iterator<Element> iterator = root.elementIterator();
            while (iterator.hasNext()) {
                Element e = iterator.next();
                if (tag.equals(e.getName())) {
                    return e.getText();
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return "";
    }
    //endregion

    private Context context;

    /**
     * Gets one result map per request, and the plugin forwards that map to a Flutter
     * MethodChannel.Result.
     */
    public interface FinishCallback<T> {
        void onFinish(T result);
    }

}
