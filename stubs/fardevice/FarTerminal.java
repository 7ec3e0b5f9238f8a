// Stand-in for the device on the far side of a remote link (a second terminal on the ECR bridge's cable, Wi-Fi or serial line, or in the dock): a payment router or a plain L3 terminal.
package fardevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sunmi.posrouter.RouterService;
import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;
import com.sunmi.protocol.sdk.constant.StateCode;
import com.sunmi.tsys.sierra.PaymentService;

import java.util.Arrays;
import java.util.function.Consumer;

import app.command.CommandMessage;
import teldario.protocol.ProtocolCommand;

/**
 * Reads the protocol packages coming down its line (its own copy of the framing SDK) and answers each under its
 * package id. A ROUTER runs the payment router with the tsys channel: init (id 1), the channel list (id 2, answered
 * as type 2) and transactions (id 6: the progress as types 3 to 6 and 8, the result as type 7). An L3 terminal runs
 * the L3 payment app and answers each L3 request (id 6) with the app's responses; a command it does not know is
 * refused under its own type and id. Its line hands over at most readSize bytes a read.
 */
public class FarTerminal {
    public enum Kind { ROUTER, L3 }

    /** IRouterCallback's codes (1 check card ... 6 fallback) as the package types of a transaction's answers. */
    private static final int[] TYPES = {0, 3, 4, 5, 6, 7, 8};
    public final Kind kind;
    public int readSize = Integer.MAX_VALUE;
    private final ProtocolDataHandlerSDK protocol = new ProtocolDataHandlerSDK();
    private final RouterService router = new RouterService(RouterService.TSYS);
    private final PaymentService terminal = new PaymentService();
    private volatile Consumer<byte[]> line;

    public FarTerminal(Kind kind) {
        this.kind = kind;
        protocol.setReadPacketCallback((code, msg, packet) -> {
            try {
                if (code == StateCode.DATA_COMPLETE.stateCode) {
                    answer(packet);
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Its line plugged into a link (null: unplugged). */
    public void plug(Consumer<byte[]> line) {
        this.line = line;
    }

    /** Bytes arriving on its line. */
    public void receive(byte[] bytes) {
        protocol.dealDataSteam(bytes);
    }

    private void answer(CommandMessage in) throws RemoteException {
        int pkg = in.packageId;
        if (kind == Kind.ROUTER && in.commandId == 1) {
            router.init(binder("com.sunmi.posrouter.InitCallback", (code, data) -> {
                JsonObject result = new JsonObject();
                result.addProperty("isSuccess", data.readInt() != 0);
                result.addProperty("msg", data.readString());
                send(0, 1, pkg, result.toString());
            }));
        } else if (kind == Kind.ROUTER && in.commandId == 2) {
            send(2, 2, pkg, router.getChannels());
        } else if (kind == Kind.ROUTER && in.commandId == 6) {
            JsonObject req = JsonParser.parseString(in.getData()).getAsJsonObject();
            router.transaction(req.get("channelPkg").getAsString(), req.get("data").getAsString(),
                    binder("com.sunmi.posrouter.IRouterCallback", (code, data) -> send(TYPES[code], 6, pkg,
                            code == 2 ? "" + data.readInt() : code == 5 ? data.readString() : "")));
        } else if (kind == Kind.L3 && in.commandId == 6) {
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.sunmi.payment.l3aidl.IL3Aidl");
                data.writeString(in.getData());
                data.writeStrongBinder(binder("com.sunmi.payment.l3aidl.IL3CallbackAidl",
                        (code, resp) -> send(0, 6, pkg, resp.readString())));
                terminal.transact(1, data, reply, 0);
            } finally {
                data.recycle();
                reply.recycle();
            }
        } else {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("resultCode", "12");
            refusal.addProperty("resultMsg", "Unknown command " + in.commandType + "/" + in.commandId);
            send(in.commandType, in.commandId, pkg, refusal.toString());
        }
    }

    /** One package down the line, in reads of at most readSize bytes. */
    private synchronized void send(int type, int id, int pkg, String data) {
        Consumer<byte[]> line = this.line;
        for (ProtocolCommand command : protocol.assembleCommandList(type, id, pkg, data)) {
            for (int i = 0; line != null && i < command.data.length; i += readSize) {
                line.accept(Arrays.copyOfRange(command.data, i, (int) Math.min(command.data.length, (long) i + readSize)));
            }
        }
    }

    private interface Call {
        void on(int code, Parcel data);
    }

    /** A callback binder of the app it runs: each call it gets is answered down the line. */
    private static IBinder binder(String token, Call call) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(token);
                call.on(code, data);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
        };
    }
}
