package app.remote;

import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;

import app.ecr.bridge.EcrConnectionStub;

/**
 * ECR link events for the DataService: once connected, received bytes are parsed and their
 * packages go to the DataService.
 */
public final class ForwardCallback extends EcrConnectionStub {
    public final DataService service;

    public ForwardCallback(DataService service) {
        this.service = service;
    }

    @Override
    public void onConnectSuccess() {
        service.connected = true;
        service.remote.receiverCallback = service.dataReceiver;
        ProtocolDataHandlerSDK.getInstance().setReadPacketCallback(service.responseListener);
        service.listener.onConnect();
    }

    @Override
    public void onConnectFailure(int code, String msg) {
        service.connected = false;
        service.listener.onDisconnect(code, msg);
    }

    @Override
    public void onWaitingConnect() {
        service.listener.onWaitingConnect();
    }
}
