// Stand-in for the device's own controls (device): serial number, versions, tamper state, random numbers,
// firmware, beeper and LEDs.
package posdevice;

import static posdevice.PosService.BAD_PARAM;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.device.IDevice;
import com.jaltedex.service.aidl.device.IUpdateFirmwareListener;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;

class DeviceModule extends IDevice.Stub {
    /** The backup battery's reading, in millivolts. */
    private static final int BACKUP_BATTERY_MV = 3000;
    /** Firmware is written in blocks of this many bytes, with progress after each. */
    private static final int FIRMWARE_BLOCK = 1024;

    /** Holds the EMV kernels, whose versions the device reports. */
    private final TransProcessModule transProcess;
    private final SecureRandom random = new SecureRandom();
    private byte[] firmware = new byte[0];
    /** Red, yellow, green and blue. */
    private final boolean[] leds = new boolean[4];
    /** 0 until the case is opened (the insider's tamper test), then 1. */
    int tamper;

    DeviceModule(TransProcessModule transProcess) {
        this.transProcess = transProcess;
    }

    @Override
    public String getDeviceSn() {
        return Build.getSerial();
    }

    @Override
    public Bundle getKernelVersion() {
        return new Bundle(transProcess.kernelVersions);
    }

    @Override
    public Bundle getTamperStatus() {
        Bundle status = new Bundle();
        status.putInt("tamper", tamper);
        return status;
    }

    /** The backup battery's voltage in millivolts, big-endian in the first two bytes. */
    @Override
    public int getBatteryVoltage(byte[] battery) {
        if (battery.length < 2) {
            return BAD_PARAM;
        }
        battery[0] = (byte) (BACKUP_BATTERY_MV >> 8);
        battery[1] = (byte) BACKUP_BATTERY_MV;
        return 0;
    }

    /** The firmware's version is the CRC-32 of its image. */
    @Override
    public Bundle getVersionInfo() {
        CRC32 crc = new CRC32();
        crc.update(firmware);
        Bundle versions = new Bundle();
        versions.putString("firmware", String.format("%08X", crc.getValue()));
        versions.putString("android", Build.VERSION.RELEASE);
        return versions;
    }

    @Override
    public int genRandom(int rndLen, byte[] rnd) {
        if (rndLen <= 0 || rndLen > rnd.length) {
            return BAD_PARAM;
        }
        byte[] bytes = new byte[rndLen];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, rnd, 0, rndLen);
        return 0;
    }

    @Override
    public int updateFirmware(byte[] data, int fileLen, IUpdateFirmwareListener listener) throws RemoteException {
        if (fileLen <= 0 || fileLen > data.length) {
            return BAD_PARAM;
        }
        for (int written = 0; written < fileLen; ) {
            written = Math.min(fileLen, written + FIRMWARE_BLOCK);
            listener.callBack(written * 100 / fileLen);
        }
        firmware = Arrays.copyOf(data, fileLen);
        return 0;
    }

    /** flag picks the sound on a device with several; this one has one beep. */
    @Override
    public int beep(int flag, int beepMSec) {
        if (beepMSec <= 0) {
            return BAD_PARAM;
        }
        new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME)
                .startTone(ToneGenerator.TONE_PROP_BEEP, beepMSec);
        return 0;
    }

    @Override
    public int controlLed(boolean red, boolean yellow, boolean green, boolean blue) {
        leds[0] = red;
        leds[1] = yellow;
        leds[2] = green;
        leds[3] = blue;
        return 0;
    }
}
