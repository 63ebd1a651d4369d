/*
 * Tests deal redemption end to end against the stub API server. A deal is picked from the store
 * list and its QR code is scanned, which queues the deal id locally as pending. The main screen
 * later uploads the queue into the server's redemptions array. The second test checks that a code
 * for another deal keeps the reader open, and that an id which does not upload stays queued while
 * the others go. Server state is read through api.data().
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.models.ListItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DealRedeemTest extends AppTestBase {

    /**
     * Redemptions are appended, so the last element is the newest one. This throws if the array is
     * empty.
     */
    private JSONObject lastRedemption() throws Exception {
        JSONArray r = api.data().getJSONArray("redemptions");
        return r.getJSONObject(r.length() - 1);
    }

    @Test
    public void dealRedeemedByItsQrCodeIsUploadedByTheMainScreen() throws Exception {
        // A last known GPS fix lets the store tab list and measure deals at once, without waiting
        // for live location updates.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(51.5133);
        l.setLongitude(-0.1360);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        MainActivity m = signedInMain();
        view(m, R.id.tab_store).performClick();
        ListView deals = list(m, "2 for 1 pizzas");
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        Activity detail = follow(m);
        assertEquals("Bella Pizza", ((TextView) view(detail, R.id.text_company_name)).getText().toString());

        view(detail, R.id.btn_scan_qr).performClick();
        Activity qr = follow(detail);
        // The scan feeds a synthetic QR frame through the reader's camera callback. A matching
        // code queues the deal id as pending and starts RedeemedActivity with arg_type 0, before
        // anything reaches the server.
        scan(qr, "TFDEAL1001");
        Intent done = shadowOf(qr).getNextStartedActivity();
        assertEquals(RedeemedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(0, done.getIntExtra("arg_type", -1));
        assertEquals(Arrays.asList("1"), Constants.getPendingRedeems(app));

        // The upload happens later from the main screen. Advancing the main looper ten seconds
        // runs any delayed work, and waitFor polls until the queue is empty. Exactly one new
        // redemption, of deal 1 by user 1, must then exist.
        int before = api.data().getJSONArray("redemptions").length();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> Constants.getPendingRedeems(app).isEmpty());
        assertEquals(before + 1, api.data().getJSONArray("redemptions").length());
        assertEquals("deals 1 1", lastRedemption().getString("type") + " " + lastRedemption().getInt("item_id") + " " + lastRedemption().getInt("user_id"));
    }

    @Test
    public void unknownCodeKeepsScanningAndFailedUploadStaysPending() throws Exception {
        ListItem deal = new ListItem(new JSONObject().put("id", 2).put("title", "Free muffin").put("deal_code", "TFDEAL1002"));
        Activity qr = launch(QrCodeReaderActivity.class, QrCodeReaderActivity.BuiltIntent(app, deal, true));
        // TFDEAL1001 is not the code of the deal passed to the reader. The reader only shows a
        // toast, starts nothing and keeps scanning. The deal's own code then opens the result
        // screen carrying the deal's title.
        scan(qr, "TFDEAL1001");
        assertEquals("This QR code was not recognised", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getNextStartedActivity());
        scan(qr, "TFDEAL1002");
        assertEquals("Free muffin", shadowOf(qr).getNextStartedActivity().getStringExtra("arg_title"));

        // The scan above queued id 2, and adding 99 gives two entries. After the main screen's
        // upload pass only 99 remains, and the server's last redemption is deal 2. This shows the
        // id that could not be uploaded is kept without losing the one that was.
        Constants.addPendingRedeem(app, "99");
        signedInMain();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> Constants.getPendingRedeems(app).equals(Arrays.asList("99")));
        // Idling again after the condition holds checks that no later pass empties the queue.
        idle();
        assertEquals(Arrays.asList("99"), Constants.getPendingRedeems(app));
        assertEquals("deals 2", lastRedemption().getString("type") + " " + lastRedemption().getInt("item_id"));
    }
}
