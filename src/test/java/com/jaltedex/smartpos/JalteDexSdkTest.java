/*
 * Robolectric tests of the SDK's binding to the POS service, plus helpers that the other module
 * tests build on. bindDevice installs the device and lets the main looper deliver the bind.
 * loseService and killService then break the connection in two ways: one disconnects it, the other
 * leaves a binder whose calls fail. code turns a thrown JalteDexException into a number that tests
 * can assert on. Both break helpers act on the first bound service connection, so bindDevice must
 * run before either of them.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Looper;

import com.jaltedex.service.aidl.IServiceManager;

import host.Runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class JalteDexSdkTest {
    /**
     * This is the component the installed device registers; once it is removed from the package
     * manager, nothing is left to rebind to.
     */
    private static final ComponentName POS = new ComponentName("posdevice", "posdevice.PosService");

    /** Installs the device with its POS service and binds the SDK to it, as the tests of each module start. */
    static JalteDexSdk bindDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Runner.installDevice(app);
        JalteDexSdk.getInstance().initPosSdk(app, null);
        // Running the queued main-looper work delivers the service connection; without it the SDK
        // would still be unbound when the caller gets it.
        shadowOf(Looper.getMainLooper()).idle();
        return JalteDexSdk.getInstance();
    }

    @Test
    public void initFailsWith7101UntilTheDeviceHasItsPosServiceThenBindsIt() throws JalteDexException {
        Application app = RuntimeEnvironment.getApplication();
        // Success is recorded as 0, so both outcomes share one list in call order.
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
        // With no device installed, the failure reaches the listener at once, before any looper
        // run, so the list holds exactly one 7101.
        JalteDexSdk.getInstance().initPosSdk(app, listener);
        assertEquals(List.of(7101), results);

        Runner.installDevice(app);
        JalteDexSdk.getInstance().initPosSdk(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Success arrives only after the looper runs; the last entry is checked because the list
        // still holds the earlier 7101.
        assertEquals(0, (int) results.get(results.size() - 1));
        // The serial read through the bound service must equal the platform's serial, which shows
        // that calls reach the service.
        assertEquals(Build.getSerial(), JalteDexSdk.getInstance().getDevice().getDeviceSn());
    }

    @Test
    public void noRebindIsTriedOnceThePosServiceIsGone() {
        bindDevice();
        // Removing the service first means the disconnect that follows finds no service to bind
        // again, so the manager stays null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(POS);
        loseService();
        assertNull(JalteDexSdk.getServiceManager());
    }

    /** The POS service goes away; the SDK has none until the main looper runs its rebind. */
    static void loseService() {
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(POS);
    }

    /**
     * The POS service's process dies while the SDK still holds its binder: each call through it throws
     * DeadObjectException.
     */
    static void killService() {
        IServiceManager live = JalteDexSdk.getServiceManager();
        AtomicBoolean dead = new AtomicBoolean();
        Binder binder = new Binder();
        // The dynamic proxy forwards every IServiceManager call to the live manager; attaching it
        // under the interface's name lets the standard AIDL asInterface lookup return it instead
        // of a remote stub.
        binder.attachInterface((IServiceManager) Proxy.newProxyInstance(IServiceManager.class.getClassLoader(),
                new Class<?>[] {IServiceManager.class}, (proxy, method, args) -> {
                    if (dead.get()) {
                        throw new DeadObjectException();
                    }
                    try {
                        return method.invoke(live, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping keeps the live service's own exception, so its failures reach
                        // the SDK as they would without the proxy.
                        throw e.getCause();
                    }
                }), IServiceManager.class.getName());
        // Handing the wrapped binder over as a fresh connection makes the SDK hold the proxy
        // instead of the live manager.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
                .onServiceConnected(POS, binder);
        // Death is switched on only after the handover, so calls made inside onServiceConnected
        // still reach the live service; every call after this throws.
        dead.set(true);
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
            // Both return codes and thrown codes can then be compared with one assertEquals.
            return e.errorCode;
        }
    }
}
