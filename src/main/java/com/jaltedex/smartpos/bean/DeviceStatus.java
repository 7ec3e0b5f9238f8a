/*
 * Carries a peripheral status result: an error code plus the magnetic card module status, whose
 * values come from StatusType. isSuccessful treats only errorCode 0 as success.
 */
package com.jaltedex.smartpos.bean;

/**
 * 此类用于外设状态信息
 */
public final class DeviceStatus {
    public int errorCode;

    public int magcardModule;

    public interface StatusType {
        /**
         * 正常
         */
        int NORMAL = 0;

        /**
         * 异常，模块无法正常工作
         */
        int ERROR = 1;

        /**
         * IC卡/磁卡/射频卡 状态返回 模块不存在
         */
        int MODULE_NOT_EXIST = 255;
    }

    /**
     * 该状态码表示操作成功
     */
    public boolean isSuccessful() {
        // Any nonzero code, negative ones included, counts as failure.
        return errorCode == 0;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "errorCode=" + errorCode +
                ", magcardModule=" + magcardModule +
                '}';
    }
}
