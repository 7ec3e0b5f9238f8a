// Stand-in for the Sunmi remote-link SDK's RemoteManager (com.sunmi.payment.remoteimpl, not served): called members only.
package com.sunmi.payment.remoteimpl;

import android.content.Context;
import android.os.Bundle;

import com.sunmi.payment.l3andremote.common.abs.AbsL3AndRemoteHelper;

import java.util.List;

import app.dock.DockHelper;
import app.dock.EcrHelper;
import teldario.protocol.ProtocolCommand;

/**
 * Picks the link helper for the mode (DockHelper for DOCK, EcrHelper for the others) and hands each
 * call on to it.
 */
public final class RemoteManager {
    private static RemoteManager instance;
    private final DockHelper dockHelper = new DockHelper();
    private final EcrHelper ecrHelper = new EcrHelper();
    private AbsL3AndRemoteHelper helper = ecrHelper;

    public static synchronized RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    public void connectRemote(Context context, Bundle bundle) {
        helper = "DOCK".equals(bundle.getString("mode")) ? dockHelper : ecrHelper;
        helper.onConnect(context, bundle);
    }

    public void disconnectRemote() {
        helper.onDisconnect();
    }

    public void addStatusListener(AbsL3AndRemoteHelper.ECRStatusListener listener) {
        helper.addStatusListener(listener);
    }

    public void removeStatusListener(AbsL3AndRemoteHelper.ECRStatusListener listener) {
        helper.removeStatusListener(listener);
    }

    public void bindProtocolSDK() {
        helper.bindProtocolSDKCallback();
    }

    public void setReadDataListener(AbsL3AndRemoteHelper.ReceiveRemoteDataListener listener) {
        helper.addReceiveRemoteDataListener(listener);
    }

    public void sendData(List<ProtocolCommand> commands, AbsL3AndRemoteHelper.RemoteSendCallbackListener listener) {
        helper.sendData(commands, listener);
    }
}
