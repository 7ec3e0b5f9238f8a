package com.jaltedex.service.aidl.device;

import android.os.Bundle;
import com.jaltedex.service.aidl.device.IUpdateFirmwareListener;

interface IDevice {
    String getDeviceSn();
    Bundle getKernelVersion();
    Bundle getTamperStatus();
    int getBatteryVoltage(out byte[] battery);
    Bundle getVersionInfo();
    int genRandom(int rndLen, out byte[] rnd);
    int updateFirmware(in byte[] data, int fileLen, IUpdateFirmwareListener listener);
    int beep(int flag, int beepMSec);
    int controlLed(boolean red, boolean yellow, boolean green, boolean blue);
}
