/*
 * Its single method takes the upgrade progress as an int percent.
 */
package com.jaltedex.smartpos.device;

/**
 * 固件升级进度回调
 */
public interface UpdateFirmwareListener {
    void callBack(int percent);
}
