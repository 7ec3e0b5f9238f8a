package com.jaltedex.service.aidl.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.jaltedex.service.aidl.printer.IPrinterListener;

interface IPrinter {
    int printerInit();
    int setGrayLevel(int level);
    int setPrintFont(in Bundle font);
    int setDefaultAlignment(in Bundle alignment);
    int setLineSpacing(int spacing);
    int addSingleText(in Bundle text);
    int addMultiText(in List<Bundle> texts);
    int addPicture(int align, in Bitmap picture);
    int addQrCode(int width, int height, String qrCode);
    int addBarCode(int barCodeType, int width, int height, String barCode);
    void startPrinting(in Bundle options, IPrinterListener listener);
    int feedPaper(int dots);
    int getPrinterMileage(out int[] mileage);
    int clearPrinterMileage();
    Bundle getPrinterStatus();
}
