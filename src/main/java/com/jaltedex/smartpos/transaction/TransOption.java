/*
 * Settings for one transaction: a timeout in milliseconds, forced online, skipped PIN, waiting for
 * a card, and a card type. Instances come only from TransOptionBuilder, because the constructor is
 * private, and build() is the one place maxWaitingMs is checked. After building, every field is
 * public and has unchecked setters, so callers can still change the values.
 */
package com.jaltedex.smartpos.transaction;

/**
 * 交易属性设置
 */

public class TransOption {
    /**
     * 交易最长等待时间
     */
    public int maxWaitingMs = 60 * 1000;

    /**
     * 强制联机
     */
    public boolean isForceOnline = false;

    /**
     * 跳过pin输入
     */
    public boolean skipPinVerification = false;

    /**
     * Accessors for isSeePhoneStartTransAgain; on the builder the same flag is set through
     * setSupportSeePhoneStartTransAgain.
     */
    public boolean isSeePhoneStartTransAgain() {
        return isSeePhoneStartTransAgain;
    }

    public void setSeePhoneStartTransAgain(boolean seePhoneStartTransAgain) {
        isSeePhoneStartTransAgain = seePhoneStartTransAgain;
    }

    /**
     * 见机行事 是否支持见卡后再启动交易
     */
    public boolean isSeePhoneStartTransAgain = false;


    public boolean isWaitCardBeforeTransaction() {
        return waitCardBeforeTransaction;
    }

    public void setWaitCardBeforeTransaction(boolean waitCardBeforeTransaction) {
        this.waitCardBeforeTransaction = waitCardBeforeTransaction;
    }

    /**
     * waitCardBeforeTransaction 是否跳过等待卡动作 默认等待(false)
     */
    public boolean waitCardBeforeTransaction = false;


    /**
     * sdk cardType
     */
    public int cardType = 0;

    /**
     * Copies all six builder values, so the field initializers above, such as 60 * 1000 for
     * maxWaitingMs, are always replaced by what the builder held.
     */
    private TransOption(TransOptionBuilder builder) {
        maxWaitingMs = builder.maxWaitingMs;
        isForceOnline = builder.isForceOnline;
        skipPinVerification = builder.skipPinVerification;
        isSeePhoneStartTransAgain = builder.isSeePhoneStartTransAgain;
        waitCardBeforeTransaction = builder.waitCardBeforeTransaction;
        cardType = builder.cardType;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getMaxWaitingMs() {
        return maxWaitingMs;
    }

    public boolean isForceOnline() {
        return isForceOnline;
    }

    public boolean isSkipPinVerification() {
        return skipPinVerification;
    }

    /**
     * There is no range check here, unlike build(), so 0 or a negative timeout can be set on a
     * built option.
     */
    public void setMaxWaitingMs(int maxWaitingMs) {
        this.maxWaitingMs = maxWaitingMs;
    }

    public void setForceOnline(boolean forceOnline) {
        isForceOnline = forceOnline;
    }

    public void setSkipPinVerification(boolean skipPinVerification) {
        this.skipPinVerification = skipPinVerification;
    }

    /**
     * Every builder field starts at 0 or false, so a builder that never calls setMaxWaitingMs
     * holds a timeout of 0 and build() rejects it.
     */
    public static class TransOptionBuilder {
        /**
         * 交易最长等待时间
         */
        private int maxWaitingMs;

        /**
         * 强制联机
         */
        private boolean isForceOnline;

        /**
         * 见机行事 是否支持见卡后再启动交易
         */
        private boolean isSeePhoneStartTransAgain;

        /**
         * 跳过卡未插入动作
         */
        private boolean waitCardBeforeTransaction;

        /**
         * 跳过pin输入
         */
        private boolean skipPinVerification;

        /**
         * sdk cardType
         */
        private int cardType;

        /**
         * Takes the timeout in milliseconds; for example, 30000 gives a 30-second limit, and
         * build() accepts any value above 0.
         */
        public TransOptionBuilder setMaxWaitingMs(int timeout) {
            maxWaitingMs = timeout;
            return this;
        }

        public TransOptionBuilder setSupportSeePhoneStartTransAgain(boolean isSeePhoneStartTransMode) {
            isSeePhoneStartTransAgain = isSeePhoneStartTransMode;
            return this;
        }


        public TransOptionBuilder setCardType(int cardType){
            this.cardType = cardType;
            return this;
        }

        public TransOptionBuilder setForceOnline(boolean isForceOnline) {
            this.isForceOnline = isForceOnline;
            return this;
        }

        public TransOptionBuilder setSkipPinVerification(boolean isSkipPinVerification) {
            this.skipPinVerification = isSkipPinVerification;
            return this;
        }

        public TransOptionBuilder setWaitCardBeforeTransaction(boolean waitCardBeforeTransaction) {
            this.waitCardBeforeTransaction = waitCardBeforeTransaction;
            return this;
        }

        /**
         * Each call makes a new TransOption from the builder's current values, so later builder
         * changes do not reach options built earlier; a timeout of 0, as from an unset builder,
         * throws IllegalArgumentException.
         */
        public TransOption build() {
            if (maxWaitingMs <= 0) {
                throw new IllegalArgumentException("maxWaitingMs should be greater than 0.");
            }

            return new TransOption(this);
        }
    }


}
