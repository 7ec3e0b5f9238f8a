/*
 * Finishes the ECR bind for a DataService: success marks it bound, takes the bound service's link
 * as its remote and connects with the kept bundle. Failure marks it unbound and reports a
 * disconnect with code -1.
 */
package app.remote;

import android.os.Bundle;

import dock.connect.BindCallback;

/**
 * Once the ECR service is bound, the DataService connects the link with the bundle.
 */
public final class EcrBindCallback implements BindCallback {
    public final DataService service;
    public final Bundle bundle;

    public EcrBindCallback(DataService service, Bundle bundle) {
        this.service = service;
        this.bundle = bundle;
    }

    @Override
    public void onBindResult(boolean success, String msg) {
        if (success) {
            service.bound = true;
            // The remote must be set before bindEcr, since ForwardCallback sets its receiver
            // callback on connect.
            service.remote = service.ecrService.remote;
            service.bindEcr(bundle);
        } else {
            service.bound = false;
            service.listener.onDisconnect(-1, msg);
        }
    }
}
