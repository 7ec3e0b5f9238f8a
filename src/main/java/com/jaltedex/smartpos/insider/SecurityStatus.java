/*
 * Result of a security status query, sent across processes as a Parcelable: an error code, a
 * status from the STAT_* constants and a text description. writeToParcel writes errCode, secStatus
 * and secInfo in that order. The Parcel constructor reads them back in the same order, so the two
 * must change together; CREATOR uses that constructor to rebuild instances and arrays.
 */
package com.jaltedex.smartpos.insider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该类定义了安全状态查询的结果
 *
 */
public class SecurityStatus implements Parcelable
{
    /**
     * 错误码
     */
    public int errCode;

    /**
     * 安全状态, 取值见 STAT_* 常量
     */
    public int secStatus;

    /**
     * 安全状态信息
     */
    public String secInfo;

    /**
     * 表示操作成功
     */
    public static final int ERR_SUCCESS = 0;

    /**
     * 其它状态
     */
    public static final int STAT_OTHER = 0;

    /**
     * 设备被触发防拆
     */
    public static final int STAT_DEVICE_TAMPERING = 1;

    /**
     * 备用电池电压低
     */
    public static final int STAT_BACKUP_BATTERY_LOW_VOLT = 2;

    /**
     * 密钥丢失、设备正常
     */
    public static final int STAT_KEY_LOST_DEVICE_NORMAL = 3;
    
    /**
     * 密钥丢失、设备异常
     */
    public static final int STAT_KEY_LOST_DEVICE_WRONG = 4;

    /**
     * 设备异常
     */
    public static final int STAT_DEVICE_WRONG = 5;

    /**
     * 获取错误码
     * @return int
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * 获取安全信息
     * @return String
     */
    public String getSecInfo() {
        return secInfo;
    }

    /**
     * 获取安全状态
     * @return int
     */
    public int getSecStatus() {
        return secStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errCode);
        out.writeInt(secStatus);
        // Parcel.writeString accepts null, so a missing secInfo comes back as null.
        out.writeString(secInfo);
    }

    /**
     * @hide
     */
    public SecurityStatus(Parcel in)
    {
        errCode = in.readInt();
        secStatus = in.readInt();
        secInfo = in.readString();

    }

    /**
     * Leaves errCode 0, which equals ERR_SUCCESS, secStatus 0, which equals STAT_OTHER, and
     * secInfo null.
     */
    public SecurityStatus(){}


    public static final Parcelable.Creator<SecurityStatus> CREATOR = new Parcelable.Creator<SecurityStatus>() {
        public SecurityStatus createFromParcel(Parcel in) {
            return new SecurityStatus(in);
        }

        public SecurityStatus[] newArray(int size) {
            return new SecurityStatus[size];
        }
    };
}
