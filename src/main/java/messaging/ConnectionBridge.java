/*
 * Keeps a bridge service and the listeners for one connection, turns connect, send and disconnect
 * calls into JSON requests with an "action" key, and routes JSON replies to those listeners.
 * Replies come back through ActionDispatcher, which posts to mainHandler, so every listener call
 * runs on the main thread. Payload bytes travel as uppercase hex text in both directions. The
 * service field must be set before connect or send; when it is null, both call reset(), which
 * clears all fields and posts onDisconnected.
 */
package messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.ecr.bridge.BridgeService;
import app.ecr.bridge.BridgeServiceProxy;
import app.ecr.bridge.DataReceiver;
import app.ecr.bridge.ConnectionListener;
import app.ecr.bridge.EcrConnectionStub;
import app.ecr.bridge.EcrRequestCallbackApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public final class ConnectionBridge {
    public BridgeService service;
    /**
     * Both notifyReady and ActionDispatcher post through this handler, so callbacks keep their
     * posting order on the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActionDispatcher dispatcher = new ActionDispatcher(this);

    public StatusListener statusListener;

    public EcrRequestCallbackApi sendListener;

    public DataReceiver receiverCallback;

    public ConnectionListener connectionListener;

    public void notifyReady() {
        // The listener is read when the task runs, not when notifyReady is called, so a listener
        // set in between is still notified.
        mainHandler.post(() -> {
            StatusListener statusListener = this.statusListener;
            if(statusListener != null) statusListener.onReady();
        });
    }

    public void reset() {
        // taken before the fields are cleared below, the posted runnable runs later
        StatusListener statusListener = this.statusListener;
        (new Handler(Looper.getMainLooper())).post(() -> {
            if(statusListener != null) statusListener.onDisconnected();

        });
        // Clearing every listener and the service makes later send or connect calls take their
        // null-service branch.
        this.statusListener = null;
        sendListener = null;
        receiverCallback = null;
        connectionListener = null;
        dispatcher = null;
        service = null;
    }

    public void disconnect() throws RemoteException {

        // The field is read into a local once, so the null check and the call see the same
        // reference even if another thread resets it.
        BridgeService service = this.service;
        if (service != null) {
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("action", "disconnect");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            service.sendMessage(jsonRequest.toString());
        }
    }

    public void connect(Bundle bundle, EcrConnectionStub ecrConnectionStub) throws RemoteException {

        // The listener is stored before the service check, so with no service, reset() clears it
        // again straight away.
        connectionListener = ecrConnectionStub;
        BridgeService service = this.service;
        if (service != null) {
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("action", "connect");
                // Bundle entries are copied after "action", so a bundle key named "action" would
                // overwrite "connect".
                for (String key : bundle.keySet()) {
                    jsonRequest.put(key, bundle.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String requestStr = jsonRequest.toString();
            ActionDispatcher dispatcher = this.dispatcher;

            // connect call carrying the dispatcher as callback binder
            BridgeServiceProxy proxy = (BridgeServiceProxy) service;
            // Pooled Parcels must be recycled; the finally block does this even when transact or
            // readException throws.
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                request.writeInterfaceToken("com.pos.connection.bridge.EcrEngine");
                request.writeString(requestStr);
                request.writeStrongBinder(dispatcher);
                // Flags 0 makes this a blocking call that waits for the reply, and readException
                // rethrows any exception the remote side wrote.
                proxy.remote.transact(2, request, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                request.recycle();
            }

        } else {
            reset();
        }
    }

    public static void handleReceiver(ConnectionBridge bridge, JSONObject respJson) throws JSONException {
        // Only type "receiver" is handled; a missing "type" or "data" key throws JSONException
        // back to the dispatcher's task.
        String notifyType = respJson.getString("type");
        if (Objects.equals(notifyType, "receiver")){
            String data = respJson.getString("data");
            DataReceiver receiverCallback = bridge.receiverCallback;
            if (receiverCallback != null) {
                byte[] receiverData ;

                if (data == null || data.length() == 0) {
                    receiverData = "".getBytes();
                } else {
                    char[] hexChars = data.toUpperCase().toCharArray();
                    // Two characters make one byte and the length is halved with floor, so an odd
                    // trailing character is not read.
                    receiverData = new byte[hexChars.length / 2];
                    for (int i = 0; i < receiverData.length; i++) {
                        // For "1a", uppercased to "1A": high is '1' (49) minus 48 = 1, shifted to
                        // 0x10; low is 'A' (65) minus 55 = 10; the byte is 0x1A.
                        int high = hexChars[i * 2];
                        if (high >= 97) {
                            high -= 87;
                        } else if (high >= 65) {
                            high -= 55;
                        } else {
                            high -= 48;
                        }
                        high = high & 0xF;
                        high = high << 4;
                        int low = hexChars[i * 2 + 1];
                        if (low >= 97) {
                            low -= 87;
                        } else if (low >= 65) {
                            low -= 55;
                        } else {
                            low -= 48;
                        }
                        low = low & 0xF;
                        receiverData[i] = (byte) (high | low);
                    }
                }

                receiverCallback.onDataReceived(receiverData);
            }

        }
    }

    public static void handleSendResult(ConnectionBridge bridge, JSONObject respJson) throws JSONException {
        // "send_success" and "send_fail" go to sendListener; any other type is ignored.
        String notifyType = respJson.getString("type");
        EcrRequestCallbackApi sendListener;
        switch (notifyType){
            case "send_success":
                sendListener = bridge.sendListener;
                if (sendListener != null) {
                    sendListener.onSendSuccess();
                }
                break;
            case "send_fail":
                // code and message are read before the listener check, so a missing key throws
                // even with no listener, and code must be a decimal integer string for parseInt.
                String code = respJson.getString("code");
                String message = respJson.getString("message");
                sendListener = bridge.sendListener;
                if (sendListener != null) {
                    sendListener.onSendFailed(Integer.parseInt(code), message);
                }
                break;
            default:
                break;
        }
    }

    public static void handleConnectionEvent(ConnectionBridge bridge, JSONObject respJson) throws JSONException {
        String notifyType = respJson.getString("type");
        // "waiting", "disconnect" and "connect" map to onWaitingConnect, onConnectFailure and
        // onConnectSuccess; other types are ignored.
        switch (notifyType){
            case "waiting":
                ConnectionListener connectionListener = bridge.connectionListener;
                if (connectionListener != null) {
                    connectionListener.onWaitingConnect();
                }
                break;
            case "disconnect":
                connectionListener = bridge.connectionListener;
                if (connectionListener != null) {
                    // Here code and message are read only when a listener exists.
                    String code = respJson.getString("code");
                    String message = respJson.getString("message");
                    connectionListener.onConnectFailure(Integer.parseInt(code), message);
                }
                break;
            case "connect":
                connectionListener = bridge.connectionListener;
                if (connectionListener != null) {
                    connectionListener.onConnectSuccess();
                }
                break;
        }
    }
    public void send(byte[] sendDataBytes, EcrRequestCallbackApi ecrRequestCallbackApi) throws RemoteException {

        sendListener = ecrRequestCallbackApi;
        BridgeService service = this.service;
        if (service != null) {
            String data = "";
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("action", "send");
                StringBuilder sb = new StringBuilder();
                // Null or empty input leaves data as "", so the request still carries a data key.
                if (sendDataBytes != null && sendDataBytes.length > 0) {
                    for (byte sendDataByte : sendDataBytes) {
                        // Masking with 255 turns a signed byte into 0 to 255: -1 gives "ff", and 5
                        // gives "5", padded to "05"; the result is uppercased at the end.
                        String hex = Integer.toHexString(sendDataByte & 255);
                        if (hex.length() < 2) {
                            sb.append(0);
                        }

                        sb.append(hex);
                    }

                    data = sb.toString().toUpperCase();
                }

                jsonRequest.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            service.sendMessage(jsonRequest.toString());
        } else {
            reset();
        }
    }
}
