package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Build;
import android.os.Looper;

import host.Runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JalteDexSdkTest {
    /** Installs the device with its POS service and binds the SDK to it, as the tests of each module start. */
    static JalteDexSdk bindDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Runner.installDevice(app);
        JalteDexSdk.getInstance().initPosSdk(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        return JalteDexSdk.getInstance();
    }

    @Test
    public void initFailsWith7101UntilTheDeviceHasItsPosServiceThenBindsIt() throws JalteDexException {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> results = new ArrayList<>();
        InitPosSdkListener listener = new InitPosSdkListener() {
            @Override
            public void onInitPosSuccess() {
                results.add(0);
            }

            @Override
            public void onInitPosFail(int code) {
                results.add(code);
            }
        };
        JalteDexSdk.getInstance().initPosSdk(app, listener);
        assertEquals(List.of(7101), results);

        Runner.installDevice(app);
        JalteDexSdk.getInstance().initPosSdk(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) results.get(results.size() - 1));
        assertEquals(Build.getSerial(), JalteDexSdk.getInstance().getDevice().getDeviceSn());
    }

    /** The POS service goes away; the SDK has none until the main looper runs its rebind. */
    static void loseService() {
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName("posdevice", "posdevice.PosService"));
    }

    interface SdkCall {
        void run() throws JalteDexException;
    }

    /** The code of the JalteDexException the call throws, 0 when it throws none. */
    static int code(SdkCall call) {
        try {
            call.run();
            return 0;
        } catch (JalteDexException e) {
            return e.errorCode;
        }
    }
}
