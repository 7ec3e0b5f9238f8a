package app.remote;

import android.os.RemoteException;

import app.ecr.bridge.EcrRequestCallbackStub;

/**
 * Hears whether a command reached the ECR link (code 0) or not; a failed send ends the pending
 * request with the failure.
 */
public class ResultCallback extends EcrRequestCallbackStub {
    public void onResult(int code, String msg) throws RemoteException {
        if (code != 0) {
            DataService.failRequest(code, msg);
        }
    }

    @Override
    public final void onSendSuccess() {
        report(0, "success");
    }

    @Override
    public final void onSendFailed(int code, String msg) {
        report(code, msg);
    }

    private void report(int code, String msg) {
        try {
            onResult(code, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
