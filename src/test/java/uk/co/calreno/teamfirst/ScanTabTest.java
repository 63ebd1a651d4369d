/*
 * Scans a deal code on the QR tab. It checks that the deal with id 4 from the cached deals_list is
 * queued as a pending redeem and that the next screen shows its title.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.lib.RestClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScanTabTest extends AppTestBase {

    @Test
    public void scanTabRedeemsTheDealWhoseCodeIsInTheCachedList() throws Exception {
        MainActivity m = signedInMain();
        // The wait keeps the scan from running before deals_list is in the cache that the scanned
        // code is looked up in.
        waitFor(() -> RestClient.getCached(app, "deals_list") != null);
        view(m, R.id.tab_qr).performClick();
        Activity qr = follow(m);
        scan(qr, "TFDEAL1004");
        assertEquals(Arrays.asList("4"), Constants.getPendingRedeems(app));
        Activity done = follow(qr);
        assertEquals("Burger and a drink for 6 pounds", ((TextView) view(done, R.id.text_redeemed_title)).getText().toString());
    }
}
