/*
 * Connects to an ECR service through an AIDL link with a status-driven flow. onConnect binds the
 * service when the status is 2000 or 1000, opens a connection at 2002, 3000 or 3003, and at 3001
 * or 3002 compares the request with the parameters saved by storeParams, reconnecting only when
 * they differ. connectEcr saves the parameters before connecting, so the next comparison sees
 * them. Sends are handed to a shared executor and written through ecrLink.
 */
package app.dock;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper;
import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.util.List;

import app.codec.CommandExecutor;
import messaging.ConnectionBridge;
import messaging.EcrServiceHolder;
import teldario.protocol.ProtocolCommand;

public  final class EcrHelper extends AbsL3AndRemoteHelper {

    public static final int initialState = 0;

    /**
     * ECR链接aidl接口对象
     */
    public ConnectionBridge ecrLink;

    /**
     * 连接ECR服务回调
     */
    public final EcrStatusCallback statusCallback = new EcrStatusCallback(this);

    public final EcrDataListener dataListener = new EcrDataListener(this);

    public String mode;

    /**
     * Saved by storeParams and compared in onConnect; each string field is null when its key was
     * missing, and wifiPort is 0.
     */
    public String baudRate, dataBits, parity, stopBits;

    public int wifiPort;

    public String type;

    @Override
    public void onConnect(Context context, Bundle bundle) {
        super.onConnect(context, bundle);
        LogUtil.i("connectECR::status:" + status);
        switch (status) {
            case 2000:
            case 1000:
                LogUtil.i("bindECRService::" + status);
                // 2001 is reported before the asynchronous bind starts.
                notifyStatusChanged(2001, this.context.getString(R.string.wait_connect));
                EcrServiceHolder.instance.bind(this.context, new EcrBindCallback(this, bundle));
                break;
            case 2002:
            case 3003:
            case 3000:
                connectEcr(bundle);
                break;
            case 3002:
            case 3001:
                String newMode = bundle.getString("mode");
                String newType = bundle.getString("type");
                String newBaudRate = bundle.getString("baudRate");
                int newWifiPort = bundle.getInt("WIFIPort");
                String newDataBits = bundle.getString("DataBits");
                String newParity = bundle.getString("Parity");
                String newStopBits = bundle.getString("StopBits");
                // TextUtils.equals treats two nulls as equal, so keys missing from both the
                // request and the saved values still match; the keys use the same spelling as
                // storeParams, such as DataBits and WIFIPort.
                boolean paramsSame = TextUtils.equals(newMode, mode)
                        && TextUtils.equals(newType, this.type)
                        && TextUtils.equals(newBaudRate, this.baudRate)
                        && newWifiPort == this.wifiPort
                        && TextUtils.equals(newDataBits, this.dataBits)
                        && TextUtils.equals(newParity, this.parity)
                        && TextUtils.equals(newStopBits, this.stopBits);

                // Same parameters leave the link alone and only report the current status again
                // with its string.
                if (paramsSame) {
                    if (status == 3001) {
                        notifyStatusChanged(status, this.context.getString(R.string.connecting));
                    } else if (status == 3000) {
                        notifyStatusChanged(status, this.context.getString(R.string.wait_connect));
                    } else if (status == 3002) {
                        notifyStatusChanged(status, this.context.getString(R.string.connected));
                    }
                } else {
                    LogUtil.i("check param not same,do disconnect");
                    try {
                        ecrLink.disconnect();
                        notifyStatusChanged(2002, this.context.getString(R.string.unconnect));
                    } catch (RemoteException e) {
                        LogUtil.e("ECRHelper", Log.getStackTraceString(e));
                    }
                    connectEcr(bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        try {
            if (ecrLink != null) {
                // Any exception from clearing the listener or disconnecting is only printed.
                ecrLink.connectionListener = null;
                ecrLink.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when disconnect fails, so the next onConnect goes through the 2000 case and
        // binds the service again.
        status = 2000;
    }

    @Override
    public void sendData(List<ProtocolCommand> list, RemoteSendCallbackListener listener) {
        LogUtil.d("============start sendData============");
        // Returns at once; the commands are written on the executor's thread and results arrive
        // only through the listener.
        CommandExecutor.INSTANCE.executor.execute(() -> sendDataInternal(list, listener));
    }

    /**
     * 连接ECR服务
     *
     * @param params 参数
     */
    public void connectEcr(Bundle params) {
        try {
            // 3001 is reported before the call and stays the last reported status if connect
            // throws, since the exception is only logged.
            notifyStatusChanged(3001, context.getString(R.string.wait_connect));
            LogUtil.i("doConnectECR invoked");
            // Saved before connect so a later connect at 3001 or 3002 compares against this
            // request even if the link fails.
            this.storeParams(params);
            ecrLink.connect(params, statusCallback);
        } catch (RemoteException e) {
            LogUtil.e("ECRHelper", Log.getStackTraceString(e));
        }
    }

    public void storeParams(Bundle params) {
        mode = params.getString("mode");
        baudRate = params.getString("baudRate");
        dataBits = params.getString("DataBits");
        parity = params.getString("Parity");
        wifiPort = params.getInt("WIFIPort");
        stopBits = params.getString("StopBits");
        type = params.getString("type");
    }

    public void sendDataInternal(List<ProtocolCommand> list, RemoteSendCallbackListener listener) {
        try {
            // Before the ECR service is bound there is no link: the send fails as a failed send does.
            if (ecrLink == null) throw new RemoteException(context.getString(R.string.unconnect));
            // Each command gets its own EcrSendCallback; the first RemoteException stops the loop
            // and the listener gets one -1 result with the exception text.
            for (ProtocolCommand command : list) {
                ecrLink.send(command.data, new EcrSendCallback(listener));
            }
        } catch (RemoteException e) {
            if (listener != null) listener.onResult(-1, e.getMessage());
        }
    }
}
