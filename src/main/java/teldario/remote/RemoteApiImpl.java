/*
 * Implements PaymentChannel over the ECR remote link held by the shared DataService. Transaction,
 * channel and init requests each claim the shared run state, park the caller's callback in a
 * static holder, build protocol commands with ProtocolDataHandlerSDK and send each one through
 * DataService with a fresh response handler. bindEcr binds or reuses the ECR service and routes
 * connection events to the kernel through a RemoteKernelListener; stopTransaction drops the remote
 * link.
 */
package teldario.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.posrouter.sdk.bean.ECRTransReqBean;
import com.sunmi.posrouter.sdk.exception.RepeatedException;
import com.sunmi.posrouter.sdk.helper.remote.RunMethod;
import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;
import com.sunmi.protocol.sdk.utils.LogUtil;

import java.util.List;

import app.callback.ChannelCallbackHolder;
import app.callback.ChannelResultHolder;
import app.callback.ChannelsResponseHandler;
import app.callback.InitResponseHandler;
import app.callback.InitResultCallbackHolder;
import app.callback.InitResultHolder;
import app.callback.TransactionHolder;
import app.callback.TransactionHolderStore;
import app.callback.TransactionResponseHandler;
import app.remote.DataService;
import app.remote.DataServiceHolder;
import app.remote.EcrBindCallback;
import app.remote.RemoteKernelListener;
import app.remote.RunMethodHolder;
import app.remote.RunMethodStore;
import app.router.ResultHandler;
import teldario.listener.InitListener;
import teldario.payment.ChannelChecker;
import teldario.payment.KernelConnectCallback;
import teldario.protocol.ProtocolCommand;
import app.util.JsonCodec;

/**
 * Each request claims RunMethodStore.INSTANCE.runMethod, which must be NONE, and an empty holder slot. If either
 * is taken, RepeatedException is thrown.
 */
public final class RemoteApiImpl implements PaymentChannel {
    /**
     * One process-wide state object, so every instance sees the same busy flag.
     */
    public final RunMethodHolder state = RunMethodStore.INSTANCE;

    @Override // teldario.remote.PaymentChannel
    public final void startTransaction(String cmd, ResultHandler handler) throws RepeatedException {
        RunMethodHolder runState = this.state;
        RunMethod runMethod = RunMethod.TRANSACTION;
        if (runState.runMethod != RunMethod.NONE) {
            throw new RepeatedException();
        } else {
            runState.runMethod = runMethod;
            TransactionHolder transactionHolder = TransactionHolderStore.INSTANCE;
            if (transactionHolder.callback != null) {
                throw new RepeatedException();
            }
            // The body is the JSON of an ECRTransReqBean naming the tsys_pay channel and cmd;
            // every command in the returned list is sent with its own TransactionResponseHandler.
            List<ProtocolCommand> assembleCommandList = ProtocolDataHandlerSDK.getInstance().assembleCommandList(0, 6, 1, JsonCodec.gson.toJson(new ECRTransReqBean("com.sunmi.pos.channel.tsys_pay", cmd)));
            // The handler is parked before any command is sent.
            transactionHolder.callback = handler;
            for (ProtocolCommand protocolCommand : assembleCommandList) {
                DataServiceHolder.instance.sendData(protocolCommand.data, new TransactionResponseHandler());
            }
        }
    }

    @Override // teldario.remote.PaymentChannel
    public final void stopTransaction() {
        DataService dataService = DataServiceHolder.instance;
        try {
            // If disconnect throws, the exception is only printed and receiverCallback stays set.
            dataService.remote.disconnect();
            dataService.remote.receiverCallback = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override // teldario.remote.PaymentChannel
    public final void bindEcr(Context context, Bundle bundle, KernelConnectCallback kernelConnectCallback) {
        DataService dataService = DataServiceHolder.instance;
        // Replaced on every call, so only the latest KernelConnectCallback gets connection events.
        dataService.listener = new RemoteKernelListener(kernelConnectCallback);
        LogUtil.d("DataService", "bindECR, isBindECR: " + dataService.bound + ", isConnectECR:" + dataService.connected);
        // Not bound: bind the ECR service, passing the bundle to EcrBindCallback; bound but not
        // connected: bindEcr with the bundle; bound and connected, as after connectRemote: report
        // onConnect at once.
        if (dataService.bound) {
            if (!dataService.connected) {
                dataService.bindEcr(bundle);
            } else {
                dataService.listener.onConnect();
            }
        } else {
            dataService.ecrService.bind(context, new EcrBindCallback(dataService, bundle));
        }
    }

    @Override // teldario.remote.PaymentChannel
    public final void fetchChannels(ChannelChecker callback) throws RepeatedException {
        RunMethodHolder runState = this.state;
        RunMethod runMethod = RunMethod.GET_CHANNEL;
        // Same claim as a transaction, under GET_CHANNEL; the ChannelChecker waits in
        // ChannelResultHolder for the reply.
        if (runState.runMethod != RunMethod.NONE) {
            throw new RepeatedException();
        } else {
            runState.runMethod = runMethod;
            ChannelCallbackHolder channelCallbackHolder = ChannelResultHolder.INSTANCE;
            if (channelCallbackHolder.checker != null) {
                throw new RepeatedException();
            }
            channelCallbackHolder.checker = callback;
            // The channels request carries payload "00"; each command gets its own
            // ChannelsResponseHandler.
            for (ProtocolCommand protocolCommand : ProtocolDataHandlerSDK.getInstance().assembleCommandList(0, 2, 1, "00")) {
                DataServiceHolder.instance.sendData(protocolCommand.data, new ChannelsResponseHandler());
            }
        }
    }

    @Override // teldario.remote.PaymentChannel
    public final void initTeldaRio(InitListener initListener) throws RepeatedException {
        RunMethodHolder runState = this.state;
        RunMethod runMethod = RunMethod.INIT;
        // INIT claim; the listener, even a null one, is stored in InitResultHolder, and every
        // command is logged with its description before sending.
        if (runState.runMethod != RunMethod.NONE) {
            throw new RepeatedException();
        } else {
            runState.runMethod = runMethod;
            InitResultCallbackHolder initResultCallbackHolder = InitResultHolder.INSTANCE;
            LogUtil.d("InitHelper", "callback==null: " + (initListener == null));
            if (initResultCallbackHolder.callback != null) {
                throw new RepeatedException();
            } else {
                initResultCallbackHolder.callback = initListener;
                for (ProtocolCommand protocolCommand : ProtocolDataHandlerSDK.getInstance().assembleCommandList(0, 1, 1, "00")) {
                    LogUtil.d(protocolCommand.description);
                    DataServiceHolder.instance.sendData(protocolCommand.data, new InitResponseHandler());
                }
            }
        }
    }
}
