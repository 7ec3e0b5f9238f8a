/*
 * Holds the result of a keyboard backlight query: an error code and the backlight level. Both are
 * filled through the setters and read back unchanged, and toString prints both.
 */
package com.jaltedex.smartpos.bean;

public final class BacklightResponse {
    private int errorCode;
    private int kbdBacklightLevel;

    public int getErrorCode() {
        return errorCode;
    }

    public int getKbdBacklightLevel() {
        return kbdBacklightLevel;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setKbdBacklightLevel(int kbdBacklightLevel) {
        this.kbdBacklightLevel = kbdBacklightLevel;
    }

    @Override
    public String toString() {
        return "BacklightResponse{" +
                "errorCode=" + errorCode +
                ", kbdBacklightLevel=" + kbdBacklightLevel +
                '}';
    }
}
