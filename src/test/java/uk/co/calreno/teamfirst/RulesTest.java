/*
 * Covers two shared rules. RestClient.get answers from a named cache while the entry is younger
 * than the given number of seconds, and UserDetails fills its fields from JSON by field type.
 */
package uk.co.calreno.teamfirst;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.UserDetails;

import static org.junit.Assert.*;

public class RulesTest extends AppTestBase {

    /**
     * Gets cities/list through the cache named 'cities' with a lifetime of `seconds`, and returns
     * the first city's name once the handler has set it. The one-element array lets the anonymous
     * handler pass its result back.
     */
    private String firstCity(int seconds) throws Exception {
        String[] got = new String[1];
        RestClient.get(app, "cities/list", new RequestParams(), new CreateaResponseHandler(app) {
            @Override
            public void onSuccess(JSONObject o) {
                got[0] = o.optJSONArray("Data").optJSONObject(0).optString("name");
            }
        }, false, true, seconds, "cities");
        waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void cachedAnswerIsUsedWhileFreshAndFetchedAgainWhenStale() throws Exception {
        assertEquals("London", firstCity(60));
        // Only the server's copy changes, so when the next 60-second call still gives London, the
        // answer came from the cache.
        api.data().getJSONArray("cities").getJSONObject(0).put("name", "Londinium");
        assertEquals("London", firstCity(60));
        // A lifetime of 0 forces a fetch. That answer also replaces the cached one, as the last
        // call with 60 shows.
        assertEquals("Londinium", firstCity(0));
        assertEquals("Londinium", firstCity(60));
    }

    @Test
    public void modelsAreFilledByFieldTypeAndSkipAbsentOrNullKeys() throws Exception {
        UserDetails u = new UserDetails(new JSONObject().put("id", 7).put("total_raised", 12.5).put("name", "Alex")
                .put("date_updated", "2025-10-02 14:30:00").put("email", JSONObject.NULL).put("ranking", JSONObject.NULL));
        assertEquals(7, u.id);
        assertEquals(12.5, u.total_raised, 0);
        assertEquals("Alex", u.name);
        assertEquals("2025-10-02 14:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(u.date_updated));
        assertNull(u.email);
        assertEquals(0, u.ranking);
        assertNull(u.city_name);
        assertEquals(0, u.points_needed);
        // A date with no time part still parses, and becomes midnight.
        u = new UserDetails(new JSONObject().put("date_updated", "2025-10-02"));
        assertEquals("2025-10-02 00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(u.date_updated));
    }
}
