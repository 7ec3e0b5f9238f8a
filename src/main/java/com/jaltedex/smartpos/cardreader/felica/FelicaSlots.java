/*
 * Lists the time slot counts for FeliCa polling; each value is the slot count minus one, so 4
 * slots is passed as 3.
 */
package com.jaltedex.smartpos.cardreader.felica;

public final class FelicaSlots {
    /**
     * 1个slot
     */
    public static final int FELICA_1_SLOT = 0;

    /**
     * 2个slots
     */
    public static final int FELICA_2_SLOTS = 1;

    /**
     * 4个slots
     */
    public static final int FELICA_4_SLOTS = 3;

    /**
     * 8个slots
     */
    public static final int FELICA_8_SLOTS = 7;

    /**
     * 16个slots
     */
    public static final int FELICA_16_SLOTS = 15;
}
