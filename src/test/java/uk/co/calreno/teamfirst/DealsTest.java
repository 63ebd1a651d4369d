/*
 * Tests the store tab's location-based deal list against the stub API with the JVM default locale
 * set to Germany, so distances are shown with a decimal comma. gps() enables a GPS provider and
 * sets the shared London coordinates. The first test gives a last known fix and follows the list
 * into the map and the city drawer. The second starts with no fix to check the waiting state, and
 * that updates are received again after a pause and resume. The third builds the deal pager
 * without arguments.
 */
package uk.co.calreno.teamfirst;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import uk.co.calreno.teamfirst.fragments.DealListPagerFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DealsTest extends AppTestBase {

    private final Location london = new Location(LocationManager.GPS_PROVIDER);
    private final Locale locale = Locale.getDefault();

    /** A comma decimal separator must not reach the request paths. */
    @Before
    public void commaLocale() {
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Only sets the coordinates and enables the provider. Each caller decides whether the location
     * becomes a last known fix or a simulated update.
     */
    private ShadowLocationManager gps() {
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        ShadowLocationManager s = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        s.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return s;
    }

    private static String text(ListView l, int row, int id) {
        return ((TextView) l.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsNearestCityDealsMapsThemAndFollowsTheDrawerCity() throws Exception {
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
        MainActivity m = signedInMain();
        view(m, R.id.tab_store).performClick();
        ListView l = list(m, "2 for 1 pizzas");
        assertEquals(2, l.getCount());
        assertEquals("Free muffin with any coffee", text(l, 0, R.id.text_deal_title));
        // The comma in 0,5 comes from the German default locale. The displayed distance follows
        // the locale, while per the note above the request paths must not.
        assertEquals("0,5\nmiles away", text(l, 0, R.id.text_miles_away));
        assertEquals("0,6\nmiles away", text(l, 1, R.id.text_miles_away));

        shadowOf(m).clickMenuItem(R.id.action_map);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(follow(m), R.id.map)).getMapAsync(g -> map[0] = g);
        // The map is expected to end with three markers and its camera centred on the fix latitude
        // to within 1e-4.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);
        assertEquals(51.5074, map[0].getCameraPosition().target.latitude, 1e-4);

        ListView cities = (ListView) view(m, R.id.right_drawer).findViewById(R.id.listview);
        waitFor(() -> cities.getCount() == 3);
        // Clicking the drawer's second city (position 1) must reload the list for that city,
        // giving one deal about 16 miles from the London fix.
        cities.performItemClick(null, 1, 1);
        l = list(m, "Burger and a drink");
        assertEquals(1, l.getCount());
        assertTrue(text(l, 0, R.id.text_miles_away).startsWith("16"));
    }

    @Test
    public void dealsWaitForALocation() throws Exception {
        ShadowLocationManager gps = gps();
        signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        // Waits for both the user details and a connected Google API client, so the store tab is
        // opened only after location requests could have started.
        waitFor(() -> m.userDetails != null && m.mGoogleApiClient.isConnected());
        view(m, R.id.tab_store).performClick();
        waitFor(() -> page(m) != null);
        idle();
        // With no fix yet, the page holds a single placeholder row with the loading logo, and the
        // map action answers with a toast instead of starting an activity.
        assertEquals(1, page(m).getCount());
        assertNotNull(page(m).getChildAt(0).findViewById(R.id.loading_logo));
        shadowOf(m).clickMenuItem(R.id.action_map);
        assertEquals("Still waiting for your location...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        // location updates start again after a pause, e.g. under a dialog
        c.pause().resume();
        // The location arrives only after the pause and resume. Switching to home and back
        // rebuilds the store page, so the new distance is shown.
        gps.simulateLocation(london);
        view(m, R.id.tab_home).performClick();
        idle();
        view(m, R.id.tab_store).performClick();
        assertEquals("0,5\nmiles away", text(list(m, "miles away"), 0, R.id.text_miles_away));
    }

    @Test
    public void pagerMadeWithoutArgumentsListsDeals() throws Exception {
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
        MainActivity m = signedInMain();
        // Replacing the main fragment with a pager from newInstance() checks that a pager created
        // with no arguments still lists deals.
        m.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, DealListPagerFragment.newInstance()).commit();
        list(m, "2 for 1 pizzas");
    }
}
