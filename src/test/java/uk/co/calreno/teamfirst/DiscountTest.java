/*
 * Tests redeeming an online discount. The test opens the first discount and presses redeem, then
 * checks that the stub API recorded a discount redemption by user 1. It also checks that the web
 * screen loads the tracking link with that redemption's id as clickref.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiscountTest extends AppTestBase {

    @Test
    public void redeemingADiscountOpensItsTrackingLinkWithTheClickref() throws Exception {
        MainActivity m = signedInMain();
        view(m, R.id.tab_online).performClick();
        ListView l = list(m, "10% off everything");
        // only deal pages follow the location
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("locationListener");
        f.setAccessible(true);
        assertNull(f.get(m));
        l.performItemClick(l.getChildAt(0), 0, 0);
        Activity detail = follow(m);
        view(detail, R.id.btn_scan_qr).performClick();
        // Waiting until an activity has been started gives the redemption request time to reach
        // the server before its last record is read below.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

        JSONArray r = api.data().getJSONArray("redemptions");
        JSONObject last = r.getJSONObject(r.length() - 1);
        assertEquals("discounts 1 1", last.getString("type") + " " + last.getInt("item_id") + " " + last.getInt("user_id"));
        Activity web = follow(detail);
        assertEquals("https://www.example.com/stylehub?ref=teamfirst&clickref=" + last.getInt("id"),
                shadowOf((WebView) view(web, R.id.web_view)).getLastLoadedUrl());
    }
}
