/*
 * Checks under Robolectric that the running application broadcasts the certificate status to all
 * users, binds the lower device service and binds again after it dies, sets the SP clock when the
 * system time changes, and turns SP events into broadcasts and injected key events. A receiver set
 * up by listen and the FedKeys shadow both append to the shared received list. await drives the
 * main looper until that list holds a given count, so intent and key checks use one counter.
 */
package com.jaltedex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.UserHandle;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.jaltedex.service.posmanagerImpl.rki.CertificateManager;
import com.wise.posservice.posmanager.jnihelper.Device;
import com.wisedevice.service.DeviceServiceManager;

import host.Runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * The application class comes from the host runner and FedKeys shadows InputManager, so each test
 * here runs with key injection captured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Runner.PosService.class, shadows = AppServiceApplicationTest.FedKeys.class)
public class AppServiceApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets entries arrive off the test thread while await reads its size.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();

    @Test
    public void broadcastsTheCertificateStatusToAllUsers() throws Exception {
        // The first intent must carry CERT_NONE because no certificate file exists yet; -9 only
        // makes a missing extra fail the comparison.
        listen("com.wiseasy.pos.rki.ACTION_CERT_VERIFY");
        assertEquals(CertificateManager.CERT_NONE, await(1).getIntExtra("certStatus", -9));
        // Exactly one broadcast goes to UserHandle.ALL, so the status is not sent once per user.
        assertEquals(1, shadowOf(app).getBroadcastIntentsForUser(UserHandle.ALL).size());

        File cert = new File(app.getFilesDir(), "rki/device_cert.pem");
        // The rki folder is created first so that Files.write below can create the file.
        cert.getParentFile().mkdirs();
        String[] certs = {"bm90IGEgY2VydA==", // "not a cert", one valid 2020-2119, one 2000-01-01 only
                "MIIBMTCB16ADAgECAggspguSy61f0DAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwFkMCAXDTIwMDEwMTE5MTIyNFoYDzIxMTkxMjA4MTkxMjI0WjAMMQowCAYDVQQDEwFkMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEqerin4jfvl8V+2pUzofp374uEJ9PN37z1b1rDN0NfEzyBaSRldly5Re//cO9Y6BzcE78grwhjMc/Bj2lv1xRa6MhMB8wHQYDVR0OBBYEFCoV0m/4HeIt3lGT0CjIA9dgePcZMAoGCCqGSM49BAMCA0kAMEYCIQCAHx8Rez1L53lKWmTBdq1iOGKyzoJ3nN4aRDEP3SdimAIhAJ5CMdTtxpeYw/Id+WNcxut2PuiS2oB3r+6TQ917gbEN",
                "MIIBLjCB1aADAgECAggd1gK9Tl14tDAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwFkMB4XDTAwMDEwMTE5MTIxMVoXDTAwMDEwMjE5MTIxMVowDDEKMAgGA1UEAxMBZDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABIZdKN9yYFxa2MwWAUfEI0GdrLPGOPOKsVwgN7xBUCm5Ur5brgOR807dCjSTzhh3hUpwDOw75GAEtR+Cngqb5zyjITAfMB0GA1UdDgQWBBQrGI0XpxbK+TQoWdVNgIYu4GG+aDAKBggqhkjOPQQDAgNIADBFAiBCWhJbz5fUUlCTICXQ2VdD1BCz4wBGdgwEC2s3H0X6ewIhAOOb0eoSQKd+dLyEG8DWwN9kQeol2KZvcxl+nA6fnExE"};
        // Parallel to certs: entry i is the status expected after certs[i] is written.
        int[] statuses = {CertificateManager.CERT_INVALID, CertificateManager.CERT_OK, CertificateManager.CERT_EXPIRED};
        for (int i = 0; i < certs.length; i++) {
            // Each pass overwrites the same file, so the status reflects only the bytes just
            // decoded.
            Files.write(cert.toPath(), Base64.getDecoder().decode(certs[i]));
            assertEquals(statuses[i], CertificateManager.getInstance().verifyCertStatus());
        }
    }

    @Test
    public void bindsTheLowerServiceAndBindsAgainAfterItDies() {
        // Idling runs the pending bind; afterwards the application holds the lower service and its
        // version and has registered one client with it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0.0", AppServiceApplication.deviceSvrVersion);
        assertEquals(1, ((DeviceServiceManager) AppServiceApplication.posServer).clients.size());

        DeviceServiceManager restarted = new DeviceServiceManager("1.0.1");
        // The new service is installed before the disconnect, so the rebind reaches it and not the
        // old one.
        Runner.installLowerDeviceService(app, restarted);
        // Reporting the first bound connection as disconnected acts as the service dying:
        // posServer must be dropped at once, and the rebind waits until the looper runs.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName("com.wisedevice.service", "S"));
        assertNull(AppServiceApplication.posServer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(restarted, AppServiceApplication.posServer);
        assertEquals("1.0.1", AppServiceApplication.deviceSvrVersion);
        // One client on the new service shows the application registered itself again, not only
        // bound.
        assertEquals(1, restarted.clients.size());
    }

    @Test
    public void setsTheSpClockToTheSystemTimeWhenTheTimeIsSet() throws Exception {
        // The SP clock is first set to a fixed time, so the sync triggered by ACTION_TIME_CHANGED
        // has to move it.
        Device.setDateTime("20200101000000".getBytes());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // The SP time must trail the system clock by 0 to 2999 ms, which holds only if it was set
        // to now.
        long difference = System.currentTimeMillis() - new SpTimeSyncConsumer(null).getSpTime();
        assertTrue(difference + " ms", difference >= 0 && difference < 3000);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "blackbox.log").toPath()));
        // The log line names the SP time before the sync in epoch milliseconds, so it shows the
        // fixed value written above.
        assertTrue(log, log.contains("Sync Time: sp time 1577836800000 set to "));
    }

    @Test
    public void broadcastsTamperAndCardEvents() {
        listen("com.weipass.SP_TAMPER", "com.wpos.cardinfo.callback");
        // Event type 1 gives an SP_TAMPER broadcast: the two bytes after the type come back as the
        // status extra with statusLen 2, and one tone plays.
        Device.raiseEvent((byte) 1, (byte) 0x01, (byte) 0x80);
        Intent tamper = await(1);
        assertEquals("com.weipass.SP_TAMPER", tamper.getAction());
        assertArrayEquals(new byte[]{0x01, (byte) 0x80}, tamper.getByteArrayExtra("status"));
        assertEquals(2, tamper.getIntExtra("statusLen", 0));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Event type 2 with no payload gives the card callback broadcast, the second item
        // received.
        Device.raiseEvent((byte) 2);
        assertEquals("com.wpos.cardinfo.callback", await(2).getAction());
    }

    @Test
    public void feedsTheSpKeysAsKeyEvents() {
        // Points the shadow at the shared list so that injected keys count toward await.
        FedKeys.to = received;
        // physical keys: '1', then '2' with Alt
        Device.raiseEvent((byte) 4, (byte) 2, (byte) '1', (byte) 0, (byte) '2', (byte) 1);
        // Each key gives a down then an up event (action 0, then 1); '1' gives keycode 8, and '2'
        // with its flag byte 1 gives keycode 9 with Alt set.
        await(4);
        assertEquals("[0 8 false, 1 8 false, 0 9 true, 1 9 true]", received.toString());
        // a special key of the P5K's SP
        ShadowBuild.setModel("P5K");
        // Event type 3 carries one key and no Alt byte; under this model its two events, keycode
        // 14 down and up, land at entries 4 and 5.
        Device.raiseEvent((byte) 3, (byte) 1, (byte) '7');
        await(6);
        assertEquals("[0 14 false, 1 14 false]", received.subList(4, 6).toString());
    }

    /**
     * Registers one exported receiver for every action given; matching intents are appended to
     * received in arrival order.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** Runs the main looper until count things are received (the SP events come on their own thread), 5 s at most. */
    private Intent await(int count) {
        // The loop stops when enough items have arrived or 5000 ms have passed; each turn idles
        // the looper so receivers run, then parks 5 ms so the event thread can progress.
        for (long end = System.currentTimeMillis() + 5000; received.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        // If the deadline passes with too few items, get throws IndexOutOfBoundsException and the
        // test fails there; string entries from FedKeys give null.
        Object last = received.get(count - 1);
        return last instanceof Intent ? (Intent) last : null;
    }

    /**
     * Replaces injectInputEvent so keys are recorded instead of dispatched.
     */
    @Implements(InputManager.class)
    public static class FedKeys extends ShadowInputManager {
        /**
         * Static because Robolectric creates the shadow itself; a test must set it before raising
         * key events, or add throws on null.
         */
        static List<Object> to;

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // The cast expects only key events; each is recorded as action, keycode and Alt state
            // joined by spaces, the form the assertions compare.
            KeyEvent key = (KeyEvent) event;
            to.add(key.getAction() + " " + key.getKeyCode() + " " + key.isAltPressed());
            return true;
        }
    }
}
