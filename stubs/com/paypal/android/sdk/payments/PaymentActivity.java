// Stand-in for the PayPal SDK's PaymentActivity. Nothing is billed: the screen finishes at once with
// RESULT_CANCELED (unpaid). Only a test that called confirmNextPayment() gets RESULT_OK with a
// PaymentConfirmation, once.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static boolean confirmNext;

    // Test hook: the next PaymentActivity created answers RESULT_OK with a confirmation.
    public static synchronized void confirmNextPayment() {
        confirmNext = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean confirm;
        synchronized (PaymentActivity.class) {
            confirm = confirmNext;
            confirmNext = false;
        }
        if (confirm) {
            PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-" + UUID.randomUUID(), payment));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
