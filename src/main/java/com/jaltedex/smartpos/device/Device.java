/*
 * Device queries and controls; most calls answer with an int code, while the serial, kernel
 * version, tamper and version queries return their values directly and throw JalteDexException.
 */
package com.jaltedex.smartpos.device;

import com.jaltedex.smartpos.JalteDexException;

import java.util.Map;

/**
 * 设备信息与控制：序列号、版本、防拆状态、随机数、固件升级、蜂鸣器和指示灯
 */
public interface Device {
    String getDeviceSn() throws JalteDexException;

    Map<String, String> getKernelVersion() throws JalteDexException;

    /**
     * Tamper states come back as a map from names to int values.
     */
    Map<String, Integer> getTamperStatus() throws JalteDexException;

    int getBatteryVoltage(byte[] battery);

    Map<String, String> getVersionInfo() throws JalteDexException;

    int genRandom(int rndLen, byte[] pRnd);

    int updateFirmware(byte[] data, int fileLen, UpdateFirmwareListener updateFirmwareListener);

    int beep(int flag, int beepMSec);

    int controlLed(boolean red, boolean yellow, boolean green, boolean blue);
}
