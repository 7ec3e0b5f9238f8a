package com.jaltedex.service.aidl.guestscreen;

import android.graphics.Bitmap;

interface IGuestScreen {
    int getGuestScreenType();
    int open();
    int setDefaultText(String text);
    int displayText(String text);
    int displayBitmap(in Bitmap bitmap);
    int displayWelcomeUI();
    int setWelcomeUI(in Bitmap bitmap);
    int close();
}
