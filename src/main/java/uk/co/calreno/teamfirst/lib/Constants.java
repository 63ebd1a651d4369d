package uk.co.calreno.teamfirst.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.paypal.android.sdk.payments.PayPalConfiguration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class Constants {

    private static final String PENDING_REDEEMS = "pending_redeems";

    public static PayPalConfiguration payPalConfig = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
            .clientId("YOUR_PAYPAL_CLIENT_ID");

    public interface ClientLocationListener {
        void onLocationUpdated(Location location);
    }

    /**
     * Deal ids redeemed while offline, oldest first, kept as one comma-joined string.
     */
    public static ArrayList<String> getPendingRedeems(Context context) {

        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(PENDING_REDEEMS, "");

        ArrayList<String> redeems = new ArrayList<>();
        if (stored.length() > 0) {
            redeems.addAll(Arrays.asList(stored.split(",")));
        }

        return redeems;
    }

    public static void addPendingRedeem(Context context, String dealId) {

        ArrayList<String> redeems = getPendingRedeems(context);
        redeems.add(dealId);
        savePendingRedeems(context, redeems);

    }

    /**
     * Removes one pending entry for the deal, so each successful upload clears its own entry.
     */
    public static void removePendingRedeems(Context context, String dealId) {

        ArrayList<String> redeems = getPendingRedeems(context);
        redeems.remove(dealId);
        savePendingRedeems(context, redeems);

    }

    private static void savePendingRedeems(Context context, ArrayList<String> redeems) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PENDING_REDEEMS, TextUtils.join(",", redeems));
        editor.commit();

    }

    public static boolean hasConnection(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    // Currency in the device's default locale, like the other money fields.
    public static String formatMoney(double amount) {
        return NumberFormat.getCurrencyInstance().format(amount);
    }

}
