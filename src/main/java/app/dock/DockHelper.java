/*
 * Drives a serial dock through the kernel in SdkServiceHolder, with each onConnect choosing its
 * step from the inherited status: bind the service, push serial parameters, recheck them, or
 * register a listener. bindDockService calls back into onConnect once bound, and
 * DockParamsCallback carries the flow on after setParams. The four serial fields hold the last
 * request so a repeat connect can tell whether it changed.
 */
package app.dock;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper;
import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.util.List;

import app.reader.ReadDataCallback;
import dock.kernel.SdkServiceHolder;
import teldario.protocol.ProtocolCommand;

public final class DockHelper extends AbsL3AndRemoteHelper {

    public static final int initialState = 0;

    public int baudRate;

    public int dataBit;

    public int parity;

    public int stopBit;

    /**
     * DockParamsCallback reads its success string through this context; getNotifyContext returns
     * the same object for the failure string.
     */
    public static Context getBindContext(DockHelper helper) {
        return helper.context;
    }

    public static Context getNotifyContext(DockHelper helper) {
        return helper.context;
    }

    public static ReadDataCallback getReadDataCallback(DockHelper helper) {
        return helper.readDataCallback;
    }

    @Override
    public void onConnect(Context context, Bundle bundle) {
        super.onConnect(context, bundle);
        // Stays false for a null bundle, so at status 3002 such a connect takes the disconnect
        // path. Bundle.getInt yields 0 for a missing key, so a bundle lacking all four keys
        // matches the fields' initial zeros.
        boolean paramsSame = false;
        if (bundle != null) {
            int newBaudRate = bundle.getInt("baudRate");
            int newDataBits = bundle.getInt("dataBit");
            int newParity = bundle.getInt("parity");
            int newStopBits = bundle.getInt("stopBit");
            // Computed before the fields are overwritten below; reversing the two blocks would
            // make every check report equal parameters.
            paramsSame = this.baudRate == newBaudRate
                    && this.dataBit == newDataBits
                    && this.parity == newParity
                    && this.stopBit == newStopBits;
        }

        // 記錄這次參數
        if (bundle != null) {
            baudRate = bundle.getInt("baudRate");
            // The fields are replaced on every call with a bundle, whatever the status, so the
            // next comparison is made against this request.
            dataBit = bundle.getInt("dataBit");
            parity = bundle.getInt("parity");
            stopBit = bundle.getInt("stopBit");
        }

        switch (status) {
            case 2002:
            case 4001:
                // On success DockParamsCallback reports 4000 and registers a DockListener; a
                // failed call is reported as 4001 with the exception text.
                try {
                    // 重新設置參數
                    SdkServiceHolder.kernel.setParams(bundle, new DockParamsCallback(this));
                } catch (RemoteException e) {
                    notifyStatusChanged(4001, e.getMessage());
                }
                break;
            case 2000:
            case 1000:
                // Binding is asynchronous; the bundle rides into the bind callback, which calls
                // onConnect again with it.
                bindDockService(bundle);
                break;
            case 3002:
                if (paramsSame) {
                    notifyStatusChanged(3002, context.getString(R.string.connected));
                } else {
                    LogUtil.i("dock check param not same,do disconnect");
                    try {
                        SdkServiceHolder.kernel.callback = null;
                        // The old link is reported as 2002 before the new parameters go out, and
                        // setParams below runs even if this disconnect throws.
                        SdkServiceHolder.kernel.disconnect();
                        notifyStatusChanged(2002, context.getString(R.string.unconnect));
                    } catch (RemoteException e) {
                        LogUtil.e("DockHelper", Log.getStackTraceString(e));
                    }
                    try {
                        // 重新設置參數
                        SdkServiceHolder.kernel.setParams(bundle, new DockParamsCallback(this));
                    } catch (RemoteException e) {
                        notifyStatusChanged(4001, e.getMessage());
                    }
                }
                break;
            case 4000:
                try {
                    SdkServiceHolder.kernel.register(new DockListener(this));
                } catch (RemoteException e) {
                    LogUtil.e("DockHelper", Log.getStackTraceString(e));
                }
                break;
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        try {
            // A RemoteException is only logged, after the base class has handled the disconnect.
            SdkServiceHolder.kernel.disconnect();
        } catch (RemoteException e) {
            LogUtil.e("DockHelper", Log.getStackTraceString(e));
        }
    }

    @Override
    public void sendData(List<ProtocolCommand> list, RemoteSendCallbackListener listener) {
        try {
            // Commands are written in list order, each with its own DockSendCallback; the first
            // RemoteException ends the loop, so later commands are not written and the listener
            // gets one -1 result.
            for (ProtocolCommand command : list) {
                SdkServiceHolder.kernel.writeData(command.data, new DockSendCallback(listener));
            }
        } catch (RemoteException e) {
            if (listener != null) listener.onResult(-1, e.getMessage());
        }
    }

    /**
     * 绑定服务
     */
    public void bindDockService(Bundle bundle) {
        SdkServiceHolder.kernel.bind(context, (isSuccess, msg) -> {
            LogUtil.e("BindDockService::onResult(isSuccess:" + isSuccess + ",msg:" + msg);
            String message;
            int newStatus;
            // Success reports 2002 with the unconnect string; failure reports 2000 with the
            // service message after a colon.
            if (isSuccess) {
                message = context.getString(R.string.unconnect);
                newStatus = 2002;
            } else {
                message = context.getString(R.string.dockServiceBindFailure) + ":" + msg;
                newStatus = 2000;
            }
            notifyStatusChanged(newStatus, message);
            // Bound: go on as a connect in that state does, with the serial parameters.
            if (isSuccess) onConnect(context, bundle);
        });
    }
}
