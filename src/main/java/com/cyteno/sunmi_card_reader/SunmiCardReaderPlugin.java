/*
 * Connects the Flutter channel "sunmi_card_reader" to a payment service bound over AIDL, and
 * answers each call with a JSON string carrying a responseCode. Attaching binds the service twice,
 * once by action and package and once by explicit component, and any connection that comes up
 * stores its proxy in the shared static remoteServer. Card, capture and void calls register a
 * per-call IServerCallback under the caller's uuid and then start the service operation. The reply
 * comes later through OnFinishedCallback on a binder thread and is posted to the main thread.
 * Every call needs remoteServer to be set, so a connection must already have completed.
 */
package com.cyteno.sunmi_card_reader;

import static android.content.Context.BIND_AUTO_CREATE;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.cyteno.sunmi_card_reader.callback.OnFinishedCallback;
import com.google.gson.Gson;
import com.thoughtfocus.sunmi.aidl.server.IServer;
import com.thoughtfocus.sunmi.aidl.server.IServerCallback;
import com.thoughtfocus.sunmi.aidl.server.TeldaRioBean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SunmiCardReaderPlugin
 * This is the main plugin class that handles method calls from Flutter
 * and connects to the Sunmi Server service.
 */

public class SunmiCardReaderPlugin implements FlutterPlugin, MethodCallHandler {
  private static final String TAG = "ContentValues";

  // The MethodChannel that will the communication between Flutter and native Android
  private MethodChannel channel;

  /**
   * Application context kept from attach so the same context that bound the connections can unbind
   * them on detach.
   */
  private Context mContext;

  /**
   * Static, so it is shared by every plugin instance and holds whichever proxy connected last;
   * nothing here resets it to null.
   */
  private static IServer remoteServer;

  /**
   * The "#.00" pattern always prints two decimals but drops a leading zero, so amounts under one
   * unit start with the point. The point is a point whatever the device's locale.
   */
  private static final DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

  // Flutter takes replies on the main thread; the service's callbacks come on binder threads.
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  // The service connections of this engine, unbound when it detaches.
  private final List<ServiceConnection> connections = new ArrayList<>();

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // The handler is set before binding, so a call can arrive before any connection has delivered
    // remoteServer.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sunmi_card_reader");
    channel.setMethodCallHandler(this);

    mContext = flutterPluginBinding.getApplicationContext();

    connectServer(mContext);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("startCardReader")) {
      // Each argument is cast to the parameter type of the helper, so Flutter must send paidAmount
      // and tips as ints and uuid as a string.
      startCardReader(call.argument("uuid"), call.argument("paidAmount"), call.argument("tips"), json -> {
        mainHandler.post(() -> result.success(json));
      });
    } else if (call.method.equals("captureOrder")) {
      captureOrder(call.argument("uuid"), call.argument("orderNumber"), call.argument("tips"), json -> {
        mainHandler.post(() -> result.success(json));
      });
    } else if (call.method.equals("voidOrder")) {
      voidOrder(call.argument("uuid"), call.argument("orderNumber"), json -> {
        mainHandler.post(() -> result.success(json));
      });
    } else if (call.method.equals("printReceipt")) {
      // The receipt call replies as soon as the service method returns, with no registered
      // callback and no uuid.
      printReceipt(call.argument("orderNumber"), json -> {
        mainHandler.post(() -> result.success(json));
      });
    } else {
      // Any method name not matched above gets Flutter's not-implemented reply.
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // Unbinds every connection made by connectServer, both bindings included, and then empties the
    // list so a later attach starts with none.
    for (ServiceConnection connection : connections) {
      mContext.unbindService(connection);
    }
    connections.clear();
  }

  private void connectServer(Context context) {
    // Bind intent
    Intent bindIntent = new Intent("com.thoughtfocus.sunmi.service.Server.Action");

    // Setting Bind Intent package
    bindIntent.setPackage("com.thoughtfocus.sunmi.service");
    // Each bind gets a fresh connection that getServiceConnection also records for detach; the
    // returned flag only shows whether binding started and is just logged.
    boolean canBind = context.bindService(bindIntent, getServiceConnection(), BIND_AUTO_CREATE);
    Log.i(TAG, "bindService: " + canBind);

    // Setting Bind Intent component name
    Intent componentIntent = new Intent();
    componentIntent.setComponent(new ComponentName("com.thoughtfocus.sunmi.service",
            "com.thoughtfocus.sunmi.service.Server"));
    // The second bind targets the service class directly. If both bindings connect, each
    // overwrites remoteServer with its own proxy.
    canBind = context.bindService(componentIntent, getServiceConnection(), BIND_AUTO_CREATE);
    Log.i(TAG, "bindService: " + canBind);
  }

  // Create the service connection
  // Initialize the remote service
  private ServiceConnection getServiceConnection() {
    // Turns the binder into an IServer proxy, publishes it in the static field and sends the
    // "client" handshake.
    ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected: " + "name: " + name + ", service: " + service);
        remoteServer = IServer.Stub.asInterface(service);
        // Call the server interface method IServer
        try {
          Log.i(TAG, "connectServer: " + remoteServer.connectServer("client"));
        } catch (RemoteException e) {
          // A failed handshake is only logged; it must not crash the app in the connection callback.
          Log.e(TAG, "connectServer failed", e);
        }
      }

      // Disconnection is ignored, so remoteServer keeps pointing at the lost proxy.
      @Override
      public void onServiceDisconnected(ComponentName name) {

      }
    };
    connections.add(connection);
    return connection;
  }

  // Start card reader
  private void startCardReader(String UUID, Integer paidAmount, Integer tips, OnFinishedCallback onFinishedCallback) {
    TeldaRioBean teldaRioBean = new TeldaRioBean();
    // The amounts go to the service as received, with no scaling or formatting.
    teldaRioBean.setAmount(paidAmount);
    teldaRioBean.setTips(tips);

    teldaRioBean.setPaymentType("Credit");

    try {
      // The callback is registered before the transaction starts, so no event from
      // transactionProcess can arrive before a listener exists.
      IServerCallback callback = getRegisterCallback(onFinishedCallback, UUID);
      remoteServer.registerCallback(UUID, callback);
      Log.i(TAG, "start transaction");
      remoteServer.transactionProcess(teldaRioBean, 4);
    } catch (RemoteException e) {
      // A remote failure is reported as a JSON reply with responseCode 500 instead of leaving the
      // Flutter call unanswered.
      onFinishedCallback.onFinish("{\"responseCode\": \"500\"}");
    }
  }

  // Capture order
  private void captureOrder(String UUID, String orderNumber, int tips, OnFinishedCallback onFinishedCallback) {
    try {
      // Get the order details
      String detail = remoteServer.getPayDetailByOrderNo(orderNumber);

      // Convert JSON to TeldaRioBean
      TeldaRioBean bean = new Gson().fromJson(detail, TeldaRioBean.class);
      Log.i(TAG, bean.toString());

      // The order's current state is read from the service first. A transaction already marked
      // "Completion" is answered with 000 and nothing is sent to the service.
      switch (bean.getTransType()) {
        case "Completion":
          // Already captured
          onFinishedCallback.onFinish("{\"responseCode\": \"000\"}");
          break;
        default:
          IServerCallback iServerCallback = getRegisterCallback(onFinishedCallback, UUID);
          remoteServer.registerCallback(UUID, iServerCallback);
          Log.i(TAG, "complete transaction");
          // Only the difference between the new tips and the tips already stored on the order is
          // sent, in minor units divided by 100. Example: 250 - 100 = 150 becomes "1.50", 50
          // becomes ".50" and -30 becomes "-.30".
          int amount = (int) (tips - bean.getTips());
          remoteServer.transactionProcess_Completion(orderNumber, df.format(amount * 1.0 / 100));
          break;
      }
    } catch (RemoteException e) {
      onFinishedCallback.onFinish("{\"responseCode\": \"500\"}");
    }
  }

  // Void order
  private void voidOrder(String UUID, String orderNumber, OnFinishedCallback onFinishedCallback) {
    try {
      // Get the order details
      String detail = remoteServer.getPayDetailByOrderNo(orderNumber);
      // Convert JSON to TeldaRioBean
      TeldaRioBean bean = new Gson().fromJson(detail, TeldaRioBean.class);
      Log.i(TAG, bean.toString());

      // Only an "Authorization" reaches the service. A "Completion" gives 501, an order already in
      // "Void" gives 000 without calling the service, and any other type gives 500.
      switch (bean.getTransType()) {
        case "Authorization":
          IServerCallback iServerCallback = getRegisterCallback(onFinishedCallback, UUID);
          remoteServer.registerCallback(UUID, iServerCallback);
          Log.i(TAG, "void transaction");
          // The void is requested with the amount string "0".
          remoteServer.transactionProcess_Void(orderNumber, "0"); // amount
          break;
        case "Completion":
          // A completed (batched) transaction cannot be voided
          onFinishedCallback.onFinish("{\"responseCode\": \"501\", \"msg\": \"Transaction is batched\"}");
          break;
        case "Void":
          onFinishedCallback.onFinish("{\"responseCode\": \"000\"}");
          break;
        default:
          onFinishedCallback.onFinish("{\"responseCode\": \"500\"}");
          break;
      }
    } catch (RemoteException e) {
      onFinishedCallback.onFinish("{\"responseCode\": \"500\"}");
    }
  }

  // Print the receipt
  private void printReceipt(String orderNumber, OnFinishedCallback onFinishedCallback) {
    try {
      Log.i(TAG, "print receipt");
      // 000 here only means the remote call returned without a RemoteException.
      remoteServer.printReceipt(orderNumber,1);
      onFinishedCallback.onFinish("{\"responseCode\": \"000\"}");
    } catch (RemoteException e) {
      onFinishedCallback.onFinish("{\"responseCode\": \"500\"}");
    }
  }

  /**
   * Methods of this stub run on binder threads. Only three of them finish the request: connection
   * failure, return message and result. Each of these calls onFinish and then unregisters this
   * callback under registerId. The rest only log.
   */
  private IServerCallback getRegisterCallback(OnFinishedCallback onFinishedCallback, String registerId) {
    return new IServerCallback.Stub() {
      @Override
      public void onDeviceConnected() throws RemoteException {
       Log.i(TAG, registerId + " register onDeviceConnected");
      }

      @Override
      public void onDeviceDisconnect() throws RemoteException {
        Log.i(TAG, registerId + " register onDeviceDisconnect");
      }

      @Override
      public void onDeviceConnectionFailed(String msg) throws RemoteException {
        Log.i(TAG, registerId + " register onDeviceConnectionFailed " + msg);
        // The failure message is forwarded as is, not wrapped as JSON.
        onFinishedCallback.onFinish(msg);
        remoteServer.unregisterCallback(registerId, this);
      }

      @Override
      public void onMessageReceived(String msg) throws RemoteException {
        Log.i(TAG, registerId + " register onMessageReceived " + msg);
      }

      @Override
      public void onReturnMsg(String msg) throws RemoteException {
        Log.i(TAG, registerId + " register onReturnMsg" + msg);
        // Gson quotes and escapes msg so the reply stays valid JSON; for example a message
        // containing a quote, such as: Card "x", becomes the JSON string "Card \"x\"".
        onFinishedCallback.onFinish("{\"responseCode\": \"500\", \"msg\": " + new Gson().toJson(msg) + "}");
        remoteServer.unregisterCallback(registerId, this);
      }

      @Override
      public void onResult(String result) throws RemoteException {
        Log.i(TAG, registerId + " register onResult " + result);
        // The service's result string is passed straight to Flutter, without parsing or wrapping.
        onFinishedCallback.onFinish(result);
        remoteServer.unregisterCallback(registerId, this);
      }

      @Override
      public void showLoadingDialog() throws RemoteException {
        Log.i(TAG, registerId + " register showLoadingDialog");
      }

      @Override
      public void showLoadingDialogMessage(String msg) throws RemoteException {
        Log.i(TAG, registerId + " register showLoadingDialogMessage" + msg);
      }

      @Override
      public void dismissLoadingDialog() throws RemoteException {
        Log.i(TAG, registerId + " register dismissLoadingDialog");
      }
    };
  }
}
