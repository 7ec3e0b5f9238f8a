/*
 * Bundles the settings for one PIN entry session, which is passed to Pinpad.startPinInput or
 * startPinInputFromKbd. Each setting is a public field with a matching getter and setter, so
 * callers may use either. Defaults are a 30 second wait, a 30 second cache, a PIN length of 4 to
 * 12, a fixed layout, no key beep, and 0 or false for every other option. The setters store values
 * as given with no range checks, so keeping minPinLength at or below maxPinLength is left to the
 * caller.
 */
package com.jaltedex.smartpos.pinpad;

public class PinOption {
    /**
     * 最大等待的秒数
     */
    public int maxWaitingSeconds = 30;

    public int pinCacheSeconds = 30; // pin 保存在缓存的秒数
    /**
     * 最小密码长度
     */
    public int minPinLength = MIN_PIN_LENGTH;
    /**
     * Because this field is static, it is already 4 before any instance exists, so the instance
     * field above that reads it also starts at 4 even though it is declared first.
     */
    private static final int MIN_PIN_LENGTH = 4;
    /**
     * 最大密码长度
     */
    public int maxPinLength = MAX_PIN_LENGTH;
    /**
     * The same ordering rule applies here, so maxPinLength starts at 12.
     */
    private static final int MAX_PIN_LENGTH = 12;
    /**
     * 是否乱序PinPad
     */
    public boolean isRandomKeyPad = false;

    public int optZeroPinLen= 0; // 支持长度为0的 pin，0-不支持，1-支持
    /**
     * 清除键是否认为 取消键（0：否，1：是）
     */
    public int considerClearKeyAsCancel = 0;

    /**
     * Unlike the int-coded options around it, this option and isConsiderTimeoutAsBypass are
     * booleans, and both default to false.
     */
    public boolean isConsiderCancelAsBypass = false;

    public int optPinLenLessThanMinLen = 0;

    public int optPinLenGreaterThanMaxLen = 0;

    public int optBehaviorOfBackspace = 0;

    public boolean isConsiderTimeoutAsBypass = false;
    /**
     * 按键是否声音反馈
     */
    public boolean isBeepWhenPressKey = false;

    /**
     * Each getter and setter below only reads or writes its matching public field. Setters for
     * boolean options drop the "is" prefix, so setRandomKeyPad writes isRandomKeyPad.
     */
    public int getConsiderClearKeyAsCancel() {
        return considerClearKeyAsCancel;
    }

    public int getMaxPinLength() {
        return maxPinLength;
    }

    public int getMaxWaitingSeconds() {
        return maxWaitingSeconds;
    }

    public int getMinPinLength() {
        return minPinLength;
    }

    public int getOptBehaviorOfBackspace() {
        return optBehaviorOfBackspace;
    }

    public int getOptPinLenGreaterThanMaxLen() {
        return optPinLenGreaterThanMaxLen;
    }

    public int getOptPinLenLessThanMinLen() {
        return optPinLenLessThanMinLen;
    }

    public int getOptZeroPinLen() {
        return optZeroPinLen;
    }

    public int getPinCacheSeconds() {
        return pinCacheSeconds;
    }

    public boolean isBeepWhenPressKey() {
        return isBeepWhenPressKey;
    }

    public boolean isConsiderCancelAsBypass() {
        return isConsiderCancelAsBypass;
    }

    public boolean isConsiderTimeoutAsBypass() {
        return isConsiderTimeoutAsBypass;
    }

    public boolean isRandomKeyPad() {
        return isRandomKeyPad;
    }

    public void setBeepWhenPressKey(boolean beepWhenPressKey) {
        isBeepWhenPressKey = beepWhenPressKey;
    }

    public void setConsiderCancelAsBypass(boolean considerCancelAsBypass) {
        isConsiderCancelAsBypass = considerCancelAsBypass;
    }

    public void setConsiderClearKeyAsCancel(int considerClearKeyAsCancel) {
        this.considerClearKeyAsCancel = considerClearKeyAsCancel;
    }

    public void setConsiderTimeoutAsBypass(boolean considerTimeoutAsBypass) {
        isConsiderTimeoutAsBypass = considerTimeoutAsBypass;
    }

    public void setMaxPinLength(int maxPinLength) {
        this.maxPinLength = maxPinLength;
    }

    /**
     * Pinpad.startPinInput also takes a separate maxWaitingSeconds argument, and nothing in this
     * class links that argument to this field.
     */
    public void setMaxWaitingSeconds(int maxWaitingSeconds) {
        this.maxWaitingSeconds = maxWaitingSeconds;
    }

    public void setMinPinLength(int minPinLength) {
        this.minPinLength = minPinLength;
    }

    public void setOptBehaviorOfBackspace(int optBehaviorOfBackspace) {
        this.optBehaviorOfBackspace = optBehaviorOfBackspace;
    }

    public void setOptPinLenGreaterThanMaxLen(int optPinLenGreaterThanMaxLen) {
        this.optPinLenGreaterThanMaxLen = optPinLenGreaterThanMaxLen;
    }

    public void setOptPinLenLessThanMinLen(int optPinLenLessThanMinLen) {
        this.optPinLenLessThanMinLen = optPinLenLessThanMinLen;
    }

    public void setOptZeroPinLen(int optZeroPinLen) {
        this.optZeroPinLen = optZeroPinLen;
    }

    public void setPinCacheSeconds(int pinCacheSeconds) {
        this.pinCacheSeconds = pinCacheSeconds;
    }

    public void setRandomKeyPad(boolean randomKeyPad) {
        isRandomKeyPad = randomKeyPad;
    }
}
