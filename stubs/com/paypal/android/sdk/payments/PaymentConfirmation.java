// Stand-in for the PayPal SDK's PaymentConfirmation: proof that a payment was approved.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its JSON holds only the payment id and amount, unlike the SDK's proof with client and response
 * sections, and the payment is parcelled inside it.
 */
public class PaymentConfirmation implements Parcelable {

    private final String paymentId;
    private final PayPalPayment payment;

    PaymentConfirmation(String paymentId, PayPalPayment payment) {
        this.paymentId = paymentId;
        this.payment = payment;
    }

    // The proof handed on to the back end: the payment's id and the amount approved.
    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("id", paymentId).put("amount", payment.getAmount().toPlainString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeParcelable(payment, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.<PayPalPayment>readParcelable(PayPalPayment.class.getClassLoader()));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
