/*
 * Wraps one MagTek SDK device for the Flutter POS app and forwards its events to the host
 * activity. setDevice must be called first, because the other methods act on the stored IDevice.
 * connectDevice and startTransaction each re-register this object for all device events before
 * they call the SDK. OnEvent then reduces each event to an enum ordinal and a string payload and
 * passes the pair to MainActivity on the UI thread.
 */
package com.cyteno.flutter_pos.magtek;

import android.content.Context;
import android.util.Log;

import com.cyteno.flutter_pos.MainActivity;
import com.magtek.mobile.android.mtusdk.ConnectionState;
import com.magtek.mobile.android.mtusdk.EventType;
import com.magtek.mobile.android.mtusdk.IData;
import com.magtek.mobile.android.mtusdk.IDevice;
import com.magtek.mobile.android.mtusdk.IDeviceConfiguration;
import com.magtek.mobile.android.mtusdk.IDeviceControl;
import com.magtek.mobile.android.mtusdk.IEventSubscriber;
import com.magtek.mobile.android.mtusdk.OperationStatus;
import com.magtek.mobile.android.mtusdk.OperationStatusBuilder;
import com.magtek.mobile.android.mtusdk.Transaction;

import java.util.HashMap;

public class SessionManager implements IEventSubscriber {
    private static final String TAG = "SessionManager";
    private IDevice mDevice = null;
    protected boolean mGetSignatureFromDevice = false;
    protected FallbackManager mFallbackManager = null;
    /**
     * Events reach Flutter only when this is a MainActivity; any other Context makes OnEvent log
     * them and drop them.
     */
    private Context mContext;  // MainActivity를 가리킬 context

    public SessionManager(Context context) {
        this.mContext = context;
    }

    public void setDevice(IDevice device) {
        mDevice = device;
    }

    public IDevice getDevice() {
        return mDevice;
    }

    /**
     * No null check: with no device set, this throws a NullPointerException, and disconnectDevice
     * relies on its catch to turn that into false.
     */
    public IDeviceControl getDeviceControl() {
        return mDevice.getDeviceControl();
    }

    public IDeviceConfiguration getDeviceConfiguration() {
        return mDevice.getDeviceConfiguration();
    }

    /**
     * Unsubscribing before subscribing keeps the registration from stacking, even though both
     * connectDevice and startTransaction call this every time.
     */
    private void subscribeAll() {
        IDevice device = getDevice();
        if (device != null) {
            device.unsubscribeAll(this);
            device.subscribeAll(this);
        }
    }

    /**
     * Returns true only when a device is set and its state is exactly Connected; any other state
     * returns false.
     */
    public boolean isConnected() {
        boolean bRet = false;
        IDevice device = getDevice();
        if (device != null) {
            ConnectionState cs = device.getConnectionState();
            bRet = cs == ConnectionState.Connected;
        }
        return bRet;
    }

    /**
     * Any SDK exception is swallowed and reported as false, the same result as having no device or
     * no device control.
     */
    public boolean connectDevice() {
        boolean bRet = false;
        try {
            subscribeAll();
            IDevice device = getDevice();
            if (device != null) {
                IDeviceControl dc = getDeviceControl();
                if (dc != null) {
                    bRet = dc.open();
                }
            }
        } catch (Exception ex) {}
        return bRet;
    }

    public boolean disconnectDevice() {
        boolean bRet = false;
        try {
            IDeviceControl dc = getDeviceControl();
            if (dc != null) {
                bRet = dc.close();
            }
        } catch (Exception ex) {}
        return bRet;
    }

    /**
     * A null transaction or a missing device returns false without touching the SDK, but
     * exceptions thrown by device.startTransaction are not caught here.
     */
    public boolean startTransaction(Transaction transaction) {
        boolean bRet = false;
        if (transaction != null) {
            IDevice device = getDevice();
            if (device != null) {
                subscribeAll();
                bRet = device.startTransaction(transaction);
            }
        }
        return bRet;
    }

    public void cancelTransaction() {
        IDevice device = getDevice();
        if (device != null) {
            device.cancelTransaction();
        }
    }

    /**
     * The debug log has its own try because StringValue can throw, and a failed log line must not
     * stop the event from being forwarded.
     */
    @Override
    public void OnEvent(EventType eventType, IData data) {
        Log.d(TAG, "OnEvent: eventType=" + eventType);
        if (data != null) {
            try {
                Log.d(TAG, "OnEvent: data=" + data.StringValue());
            } catch (Exception ex) {}
        }

        try {
            // Unhandled event types, and DisplayMessage values other than TIMEOUT, are still
            // forwarded, with an empty data string.
            String eventData = "";
            switch (eventType) {
                case ConnectionState:
                    eventData = data.StringValue();
                    break;

                case AuthorizationRequest:
                    // The raw authorization request bytes are converted to a hex string by
                    // MTParser.
                    eventData = MTParser.getHexString(data.ByteArray());
                    break;

                case DisplayMessage:
                    String value = data.StringValue();
                    // A null message would throw here, and the outer catch would then drop the
                    // whole event.
                    if (value.equals("TIMEOUT")) {
                        eventData = data.StringValue();
                    }
                    break;

                case OperationStatus:
                    OperationStatus statusCode = OperationStatusBuilder.GetStatusCode(data.StringValue());
                    String operation = OperationStatusBuilder.GetOperationDetail(data.StringValue());

                    // Warning and Failed build the same text, for example "op: (Status
                    // Detail=s)(Device Detail=d)". Every other status sends the raw string
                    // unchanged.
                    if (statusCode == OperationStatus.Warning) {
                        operation = operation + ": " + "(Status Detail=" + OperationStatusBuilder.GetStatusDetail(data.StringValue()) + ")";
                        operation = operation + "(Device Detail=" + OperationStatusBuilder.GetDeviceDetail(data.StringValue()) + ")";
                    } else if (statusCode == OperationStatus.Failed) {
                        operation = operation + ": " + "(Status Detail=" + OperationStatusBuilder.GetStatusDetail(data.StringValue()) + ")";
                        operation = operation + "(Device Detail=" + OperationStatusBuilder.GetDeviceDetail(data.StringValue()) + ")";
                    } else {
                        operation = data.StringValue();
                    }
                    eventData = operation;
                    break;

                default:
                    break;
            }

            if (mContext instanceof MainActivity) {
                final MainActivity activity = (MainActivity) mContext;
                final HashMap<String, String> resultMap = new HashMap<>();
                // The receiving side must decode the type by the ordinal position of EventType, so
                // reordering that enum changes which event the Flutter code sees.
                resultMap.put("eventType", String.valueOf(eventType.ordinal()));  // eventType을 String으로 변환
                resultMap.put("data", eventData);  // 이벤트에 대한 데이터
                // Posting through runOnUiThread makes sendMagtekEventToFlutter run on the UI
                // thread, whichever thread delivered the event.
                activity.runOnUiThread(() -> {
                    // 이벤트를 Flutter 코드로 전송
                    activity.sendMagtekEventToFlutter(resultMap);
                });
            }

        } catch (Exception ex) {}
    }

    public void sendToParserOutput(String message) {
    }
}
