/*
 * Constants for opening a memory card. CARD_TYPE_MEMORY_SLEXXX2 and CARD_TYPE_MEMORY_SLEXXX8
 * select the chip family, and the nested classes name the chips within each family.
 */
package com.jaltedex.smartpos.cardreader.mem;

public final class MemCardType {
    /**
     * All four names carry the same value 0, so they cannot be told apart by value, and a switch
     * can list only one of them as a case.
     */
    public final class SLEXXX2SubType {
        /**
         * 标准型SLE5542
         */
        public final static int SLE5542 = 0;
        /**
         * 标准型SLE5532
         */
        public final static int SLE5532 = 0;
        /**
         * 标准型SLE4442
         */
        public final static int SLE4442 = 0;
        /**
         * 标准型SLE4432
         */
        public final static int SLE4432 = 0;
    }

    /**
     * As above, every subtype here equals 0.
     */
    public final class SLEXXX8SubType {
        /**
         * SLE5528 存储卡
         */
        public static final int SLE5528 = 0;
        /**
         * SLE5518 存储卡
         */
        public static final int SLE5518 = 0;
        /**
         * SLE4428 存储卡
         */
        public static final int SLE4428 = 0;
        /**
         * SLE4418 存储卡
         */
        public static final int SLE4418 = 0;
    }

    /**
     * SLE5542/SLE5532/SLE4442/SLE4432卡
     */
    public static final int CARD_TYPE_MEMORY_SLEXXX2 = 0x01;

    /**
     * SLE5528/SLE5518/SLE4428/SLE4418卡
     */
    public static final int CARD_TYPE_MEMORY_SLEXXX8 = 0x02;
}
