package com.jaltedex.smartpos;

/**
 * Custom Exception class that adds Error Code support.
 *
 */
public class JalteDexException extends Exception {
    public int errorCode;

    /**
     * Constructor.
     */
    public JalteDexException() {
    }

    /**
     * Constructor.
     *
     * @param errorCode Error Code
     */
    public JalteDexException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Constructor.
     *
     * @param detailMessage detail message.
     */
    public JalteDexException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Prints only the code, so an exception built from a message alone shows 0 here.
     */
    @Override
    public String toString() {
        return "JalteDexException{" + this.errorCode + "}";
    }
}
