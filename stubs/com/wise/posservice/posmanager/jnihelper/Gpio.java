// Stand-in for the secure processor's GPIO JNI helper (the device): its interrupt line, low while Device holds an event.
package com.wise.posservice.posmanager.jnihelper;

public class Gpio {
    /** Reads the SP's interrupt line, waiting up to 20 ms for it to go low: 0 while an event is pending, else 1. */
    public static int getTemperOrEvent() {
        synchronized (Device.EVENTS) {
            if (Device.EVENTS.isEmpty()) {
                try {
                    Device.EVENTS.wait(20);
                } catch (InterruptedException e) {
                    return 1;
                }
            }
            return Device.EVENTS.isEmpty() ? 1 : 0;
        }
    }
}
