// Stand-in for the PayPal SDK's PayPalService: a plain service. Nothing is billed here, so it has no
// work to run in the background.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
