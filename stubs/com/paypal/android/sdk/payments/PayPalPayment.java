// Stand-in for the PayPal SDK's PayPalPayment: the amount, currency, description, intent and items
// handed to the payment screen.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Keeps only amount, currency, description, intent and items, with no checks on them. It parcels
 * them as strings and ints in that order, with the items after a count that is -1 when none were
 * set, and reads them back in the same order.
 */
public class PayPalPayment implements Parcelable {

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String paymentIntent;
    private PayPalItem[] items;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount.toPlainString());
        dest.writeString(currencyCode);
        dest.writeString(shortDescription);
        dest.writeString(paymentIntent);
        dest.writeInt(items == null ? -1 : items.length);
        if (items != null) {
            for (PayPalItem item : items) {
                dest.writeString(item.name);
                dest.writeInt(item.quantity);
                dest.writeString(item.price.toPlainString());
                dest.writeString(item.currency);
                dest.writeString(item.sku);
            }
        }
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            PayPalPayment payment = new PayPalPayment(new BigDecimal(in.readString()), in.readString(), in.readString(), in.readString());
            int count = in.readInt();
            if (count >= 0) {
                PayPalItem[] items = new PayPalItem[count];
                for (int i = 0; i < count; i++) {
                    items[i] = new PayPalItem(in.readString(), in.readInt(), new BigDecimal(in.readString()), in.readString(), in.readString());
                }
                payment.items(items);
            }
            return payment;
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
