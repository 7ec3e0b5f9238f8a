/*
 * Checks the device, guest screen and logger services of a JalteDexSdk bound in bind before each
 * test. The device part covers serial, tamper and battery state, kernel versions set through the
 * transaction process, random numbers, firmware update with progress, beep and LEDs. The guest
 * screen must accept content only while open, and log export needs detailed logging for the same
 * token.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.jaltedex.smartpos.device.Device;
import com.jaltedex.smartpos.guestscreen.GuestScreen;
import com.jaltedex.smartpos.log.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private JalteDexSdk sdk;

    @Before
    public void bind() {
        sdk = JalteDexSdkTest.bindDevice();
    }

    @Test
    public void deviceAnswersItsStateAndRunsItsParts() throws JalteDexException {
        Device device = sdk.getDevice();
        assertEquals(Build.getSerial(), device.getDeviceSn());
        assertEquals(Map.of("tamper", 0), device.getTamperStatus());
        byte[] battery = new byte[2];
        assertEquals(0, device.getBatteryVoltage(battery));
        // Voltage comes high byte first: 0x0B, 0xB8 gives 3000.
        assertEquals(3000, (battery[0] & 0xFF) << 8 | battery[1] & 0xFF);

        Bundle kernels = new Bundle();
        kernels.putString("EMV", "4.3");
        // Kernel versions set through getTransProcess come back from the device as a map.
        assertEquals(0, sdk.getTransProcess().setKernelVersion(kernels));
        assertEquals(Map.of("EMV", "4.3"), device.getKernelVersion());

        byte[] random = new byte[32];
        // Asking for 33 bytes into a 32-byte array fails with 2; a non-zero result shows the
        // buffer was filled.
        assertEquals(2, device.genRandom(33, random));
        assertEquals(0, device.genRandom(32, random));
        assertFalse(Arrays.equals(new byte[32], random));

        String firmware = device.getVersionInfo().get("firmware");
        List<Integer> progress = new ArrayList<>();
        // A length of 11 for 10 bytes of data fails with 2 and reports no progress.
        assertEquals(2, device.updateFirmware(new byte[10], 11, progress::add));
        assertEquals(0, device.updateFirmware(new byte[3000], 3000, progress::add));
        // For 3000 bytes the progress matches whole percent after 1024, 2048 and 3000 bytes: 34,
        // 68, 100.
        assertEquals(List.of(34, 68, 100), progress);
        Map<String, String> versions = device.getVersionInfo();
        assertNotEquals(firmware, versions.get("firmware"));
        assertEquals("WiseSdk_P_1.1.02_00a_25082601", versions.get("sdk_p"));

        assertEquals(0, device.beep(0, 200));
        // beep's second argument is the tone length: 200 gives a 200 ms played tone.
        assertEquals(Duration.ofMillis(200), ShadowToneGenerator.getPlayedTones().get(0).duration());
        assertEquals(0, device.controlLed(true, false, true, false));
        assertEquals(7101, device.genRandom(8, null));
    }

    @Test
    public void aTamperCheckTheServiceCannotAnswerFails() {
        JalteDexSdkTest.killService();
        assertEquals(-1, JalteDexSdkTest.code(() -> sdk.getDevice().getTamperStatus()));
    }

    @Test
    public void guestScreenShowsOnlyWhileOpen() {
        GuestScreen screen = sdk.getGuestScreen();
        Bitmap welcome = Bitmap.createBitmap(320, 170, Bitmap.Config.RGB_565);
        assertEquals(2, screen.getGuestScreenType());
        // Before open, text is refused with 3; after close, a bitmap is refused with 3 too.
        assertEquals(3, screen.displayText("total 5.00"));
        assertEquals(0, screen.setDefaultText("welcome"));
        assertEquals(0, screen.open());
        assertEquals(0, screen.displayText("total 5.00"));
        assertEquals(0, screen.displayView(new TextView(RuntimeEnvironment.getApplication())));
        assertEquals(7031, screen.displayView(null));
        // The welcome UI fails with 1 until a bitmap is set, then succeeds.
        assertEquals(1, screen.displayWelcomeUI());
        assertEquals(0, screen.setWelcomeUI(welcome));
        assertEquals(0, screen.displayWelcomeUI());
        assertEquals(0, screen.close());
        assertEquals(3, screen.displayBitmap(welcome));
    }

    @Test
    public void loggerExportsTheDetailedLogOfItsToken() {
        Logger logger = sdk.getLogger();
        assertEquals(3, logger.exportLog("pos"));
        // A negative third argument is refused with 2; once enabled with 24, export works only for
        // the same token.
        assertEquals(2, logger.enableDetailedLog("pos", true, -1));
        assertEquals(0, logger.enableDetailedLog("pos", true, 24));
        assertEquals(0, logger.exportLog("pos"));
        assertEquals(3, logger.exportLog("other"));
    }
}
