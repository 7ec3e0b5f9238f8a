/*
 * Checks the android_id channel end to end: the platform version reply, the device's Android ID
 * read back from secure settings, and a null reply to getSerial rather than a success map.
 */
package com.cyteno.android_id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.provider.Settings;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdPluginTest {
    @Test
    public void answersVersionAndTheDevicesAndroidId() {
        DartExecutor dart = Runner.start();
        String androidId = "a1b2c3d4e5f60718";
        // The ID is written into Robolectric's secure settings before any call, so getAndroidId
        // can only pass by reading it back from there.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                androidId);

        assertEquals(Collections.singletonMap("success", "Android " + Build.VERSION.RELEASE),
                Runner.call(dart, "android_id", "getPlatformVersion", null));
        assertEquals(Collections.singletonMap("success", androidId), Runner.call(dart, "android_id", "getAndroidId", null));
        assertNull(Runner.call(dart, "android_id", "getSerial", null));
    }
}
