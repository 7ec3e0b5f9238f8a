/*
 * Asks the certificate manager for a verification status, broadcasts it as the integer extra
 * "certStatus" on the cert-verify action, and logs the value. It implements Runnable, so one call
 * of run does all of this on whatever thread runs it.
 */
package com.jaltedex.service;

import android.content.Intent;
import android.os.Parcel;
import android.os.UserHandle;

import com.jaltedex.service.posmanagerImpl.rki.CertificateManager;
import com.jaltedex.service.util.WLog;

public class CertStatusBroadcaster implements Runnable {
    private final AppServiceApplication application;

    public CertStatusBroadcaster(AppServiceApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        int certStatus = CertificateManager.getInstance().verifyCertStatus();
        Intent intent = new Intent();
        intent.setAction("com.wiseasy.pos.rki.ACTION_CERT_VERIFY");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(0x01000000);
        intent.putExtra("certStatus", certStatus);

        // The parcel holds the single int -1 and is rewound to position 0, so the UserHandle
        // constructor reads that value back.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        AppServiceApplication.getContextObject().sendBroadcastAsUser(intent, new UserHandle(parcel));
        WLog.logDefault("Application", "sendBroadcast,certStatus = " + certStatus);
    }

}
