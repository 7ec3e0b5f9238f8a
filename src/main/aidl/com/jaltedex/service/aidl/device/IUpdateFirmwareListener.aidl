package com.jaltedex.service.aidl.device;

interface IUpdateFirmwareListener {
    void callBack(int percent);
}
