/*
 * Tracks a connection status and passes protocol packets from ProtocolDataHandlerSDK to listeners
 * on the Android main thread. bindProtocolSDKCallback registers readDataCallback with the SDK;
 * bytes given to receivedData go to the SDK's parser, and each complete packet with data is posted
 * to the main-thread Handler and delivered to the single ReceiveRemoteDataListener.
 * notifyStatusChanged stores a new status and posts one update that calls every registered
 * ECRStatusListener. The status listener list is static, so every helper instance shares it.
 * onDisconnect resets status to 1000 and unregisters the packet callback.
 */
package com.sunmi.payment.l3andremote.common.abs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;
import com.sunmi.protocol.sdk.constant.StateCode;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import teldario.protocol.ProtocolCommand;

import app.reader.ReadDataCallback;

/**
 * 主要封装ecr 的状态、返回数据等等
 */
public abstract class AbsL3AndRemoteHelper {
    private static final String TAG = "AbsL3AndRemoteHelper";

    /**
     * Static, so listeners registered through any subclass instance are notified by every
     * instance; addStatusListener keeps out duplicates.
     */
    public static final List<ECRStatusListener> ecrStatusListeners = new ArrayList<>();
    private ReceiveRemoteDataListener mReceiveRemoteDataListener;

    /**
     * 1000 is the value at start and after onDisconnect.
     */
    protected int status = 1000;
    protected String statusMsg;
    private String dataReceiveMsg;

    protected Context context;

    private final int DATA_RECEIVED = 1;
    private final int UPDATE_STATUS = 2;
    /**
     * Bound to the main looper, so both data and status listeners always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_RECEIVED:
                    if (mReceiveRemoteDataListener != null)
                        mReceiveRemoteDataListener.onReceivedData(msg.arg1, msg.arg2, msg.getData().getString("msg"), (String) msg.obj);
                    break;
                case UPDATE_STATUS:
                    // Iterates a copy so a listener may add or remove listeners during the
                    // callback without a ConcurrentModificationException.
                    List<ECRStatusListener> statusListeners = new ArrayList<>(ecrStatusListeners);
                    for (ECRStatusListener listener : statusListeners) {
                        LogUtil.i("notifyStatusChanged.....");
                        // Reads the current fields rather than the message's arg1 and obj, so the
                        // latest stored status is reported.
                        listener.onStatusChanged(status, statusMsg);
                    }
            }
        }
    };
    /**
     * Only a DATA_COMPLETE code with non-empty packet data is forwarded; every other callback just
     * updates dataReceiveMsg.
     */
    protected ReadDataCallback readDataCallback = (code, msg, dataPackage) -> {
        LogUtil.d(TAG + "::readDataCallback:" + "(code:" + code + ",msg:" + msg + ",dataPacke:" + dataPackage + ")");
        dataReceiveMsg = msg;
        if(code == StateCode.DATA_COMPLETE.stateCode&&dataPackage!=null&&!TextUtils.isEmpty(dataPackage.getData())){
            mHandler.removeCallbacksAndMessages(DATA_RECEIVED);
            Message handleMsg = mHandler.obtainMessage();
            handleMsg.what = DATA_RECEIVED;
            // arg1 and arg2 become packageId and sendState in onReceivedData, and obj becomes the
            // data string.
            handleMsg.arg1 = dataPackage.packageId;
            handleMsg.arg2 = code;
            handleMsg.obj = dataPackage.getData();
            // The packet's own message travels with it, as later callbacks replace dataReceiveMsg.
            handleMsg.getData().putString("msg", msg);
            mHandler.sendMessage(handleMsg);
        }
    };

    public AbsL3AndRemoteHelper() {
    }

    /**
     * Replaces any earlier listener; only one data listener is held.
     */
    public void addReceiveRemoteDataListener(ReceiveRemoteDataListener mReceiveRemoteDataListener) {
        this.mReceiveRemoteDataListener = mReceiveRemoteDataListener;
    }

    public void addStatusListener(final ECRStatusListener listener) {
        if (!ecrStatusListeners.contains(listener)) {
            ecrStatusListeners.add(listener);
        }
        // The listener gets the current status at once, even when it was already registered.
        listener.onStatusChanged(status, statusMsg);
    }


    public void bindProtocolSDKCallback() {
        ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(readDataCallback);
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }


    public void notifyStatusChanged(int status, String msg) {
        LogUtil.d(TAG, "ecrStatus: " + status + ", msg: " + msg);
        LogUtil.d(TAG, "this.status: " + this.status);
        // A repeat of the current status is dropped even when msg differs, so statusMsg keeps the
        // earlier text.
        if (status == this.status)
            return;

        this.status = status;
        this.statusMsg = msg;
        // Dropping a pending update keeps at most one queued; it would report the latest fields
        // anyway.
        mHandler.removeMessages(UPDATE_STATUS);
        Message handleMsg = mHandler.obtainMessage();
        handleMsg.what = UPDATE_STATUS;
        handleMsg.arg1 = this.status;
        handleMsg.obj = this.statusMsg;
        mHandler.sendMessage(handleMsg);
    }


    public void onConnect(Context context, Bundle extras) {
        this.context = context;
    }

    public void onDisconnect() {
        status = 1000;
        // Listeners are not told of the reset to 1000, and packets stop reaching readDataCallback
        // until bindProtocolSDKCallback is called again.
        ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(null);
    }

    public void receivedData(byte[] data) {
        // Parsed packets come back through readDataCallback only while it is bound to the SDK.
        ProtocolDataHandlerSDK.getInstance().dealDataSteam(data);
    }

    public void removeStatusListener(final ECRStatusListener listener) {
        ecrStatusListeners.remove(listener);
    }

    public void sendData(List<ProtocolCommand> commands, RemoteSendCallbackListener listener) {

    }

    public interface ReceiveRemoteDataListener {

        void onReceivedData(int packageId, int sendState, String msg, String data);

    }

    public interface RemoteSendCallbackListener {

        void onResult(int status, String msg);
    }

    public interface ECRStatusListener {

        void onStatusChanged(int status, String msg);

    }

}
