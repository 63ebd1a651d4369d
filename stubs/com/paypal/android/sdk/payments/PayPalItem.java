// Stand-in for the PayPal SDK's PayPalItem: one line of a payment.
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

public class PayPalItem {

    final String name;
    final Integer quantity;
    final BigDecimal price;
    final String currency;
    final String sku;

    public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    // Sum of price x quantity over the items.
    public static BigDecimal getItemTotal(PayPalItem[] items) {
        BigDecimal total = BigDecimal.ZERO;
        for (PayPalItem item : items) {
            total = total.add(item.price.multiply(new BigDecimal(item.quantity)));
        }
        return total;
    }
}
