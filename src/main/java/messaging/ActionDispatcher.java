/*
 * Takes JSON text from the remote side, reads its "action", and hands "receiver", "send" and
 * "connect" messages to the matching static handler of ConnectionBridge on that bridge's
 * main-thread handler. ConnectionBridge.connect passes this object as the callback binder.
 */
package messaging;

import app.ecr.bridge.EcrSyncCallbackStub;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionDispatcher extends EcrSyncCallbackStub {
    public final ConnectionBridge bridge;

    public ActionDispatcher(ConnectionBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Parsing happens on the calling thread; text that is not JSON or has no "action" only prints
     * a stack trace, and any other action value is ignored.
     */
    public final void dispatch(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String action = jsonObject.getString("action");
            switch (action){
                case "receiver":
                    // The handler runs later on the main thread, so its JSONException is caught
                    // inside the task rather than by the outer try.
                    bridge.mainHandler.post(() -> {
                        try{
                            ConnectionBridge.handleReceiver(bridge,jsonObject);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
                    break;
                case "send":
                    bridge.mainHandler.post(() -> {
                        try {
                            ConnectionBridge.handleSendResult(bridge,jsonObject);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case "connect":
                    bridge.mainHandler.post(() -> {
                        try {
                            ConnectionBridge.handleConnectionEvent(bridge,jsonObject);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
