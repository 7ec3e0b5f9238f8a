// Stand-in for the device's customer display (device): a colour screen that keeps what it shows.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;
import static posdevice.PosService.FAILED;

import android.graphics.Bitmap;

import com.jaltedex.service.aidl.guestscreen.IGuestScreen;

class GuestScreenModule extends IGuestScreen.Stub {
    /** GuestScreenType: a colour screen. */
    private static final int COLOUR = 2;

    private boolean open;
    private String defaultText = "";
    private Bitmap welcome;
    /** The text or bitmap on the screen; null while it is off. */
    private Object shown;

    @Override
    public int getGuestScreenType() {
        return COLOUR;
    }

    /** The screen comes on showing its default text. */
    @Override
    public int open() {
        open = true;
        shown = defaultText;
        return 0;
    }

    @Override
    public int setDefaultText(String text) {
        if (text == null) {
            return BAD_PARAM;
        }
        defaultText = text;
        return 0;
    }

    @Override
    public int displayText(String text) {
        return show(text);
    }

    @Override
    public int displayBitmap(Bitmap bitmap) {
        return show(bitmap);
    }

    @Override
    public int displayWelcomeUI() {
        return welcome == null ? FAILED : show(welcome);
    }

    @Override
    public int setWelcomeUI(Bitmap bitmap) {
        if (bitmap == null) {
            return BAD_PARAM;
        }
        welcome = bitmap;
        return 0;
    }

    @Override
    public int close() {
        open = false;
        shown = null;
        return 0;
    }

    private int show(Object content) {
        if (!open) {
            return BAD_STATE;
        }
        if (content == null) {
            return BAD_PARAM;
        }
        shown = content;
        return 0;
    }
}
