/*
 * Tests the My Team targets panel and ring and the my stats screen against the stub API, after
 * adding one redemption of deal 1 dated today. texts() joins the text of several TextViews with
 * "|", so one assertion checks a whole panel.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.time.LocalDate;

import uk.co.calreno.teamfirst.Views.TargetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MyTeamTest extends AppTestBase {

    static String texts(Activity a, int... ids) {
        String s = "";
        for (int id : ids) s += "|" + ((TextView) view(a, id)).getText();
        return s;
    }

    @Test
    public void targetsRingAndMyStatsScreen() throws Exception {
        // one more pizza deal today: team 270 points of its 5000 target
        api.data().getJSONArray("redemptions").put(new JSONObject().put("id", 13).put("user_id", 1)
                .put("type", "deals").put("item_id", 1).put("date", LocalDate.now().toString()));
        MainActivity main = signedInMain();
        NumberFormat f = NumberFormat.getCurrencyInstance();
        // The amount raised is 2.7 in the default currency. The year estimate scales it by 365
        // over today's day of year, so the expected string is computed when the test runs rather
        // than fixed.
        String targets = "|270|4730|" + f.format(2.7) + "|" + f.format(2.7 / LocalDate.now().getDayOfYear() * 365) + "|2";
        int[] ids = {R.id.txt_current_points, R.id.txt_points_remaining, R.id.txt_total_raised, R.id.txt_year_estimate, R.id.txt_team_count};
        assertEquals(targets, texts(main, ids));
        Field max = TargetView.class.getDeclaredField("maxProgress");
        max.setAccessible(true);
        // maxProgress is private and is read by reflection. The expected 5.4 is twice the 2.7
        // raised.
        assertEquals(5.4f, max.getFloat(view(main, R.id.target_view)), 0.001f);

        view(main, R.id.btn_my_stats).performClick();
        idle();
        assertEquals("|Alex Green|Thames Rowing Club|2 for 1 pizzas|10% off everything|#2|1|3", texts(main, R.id.txt_name,
                R.id.txt_team, R.id.txt_favourite_deal, R.id.txt_favourite_discount, R.id.text_position, R.id.txt_redeems_month, R.id.txt_redeems_best));
        // Going back removes the stats views from the hierarchy, and the targets panel must show
        // the same values as before.
        view(main, R.id.btn_back).performClick();
        idle();
        assertNull(view(main, R.id.txt_name));
        assertEquals(targets, texts(main, ids));
    }
}
