/*
 * Tests the league screen's national and university tables by flattening each pager page into one
 * string, so each test checks a whole table in one assertion. tables() signs in, opens the league
 * tab and instantiates both pages. It waits until each adapter has more than one row, then builds
 * every row from the adapter. The third test serves a national table whose second entry is not an
 * object, and checks that the rows before it are still listed.
 */
package uk.co.calreno.teamfirst;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class LeagueTest extends AppTestBase {

    /** Opens the league tab; per page its title then one entry per row the adapter gives. */
    private String[] tables(boolean rules) throws Exception {
        MainActivity main = signedInMain();
        view(main, R.id.btn_league).performClick();
        idle();
        ViewPager pager = view(main, R.id.home_pager);
        PagerAdapter pages = pager.getAdapter();
        String[] out = new String[2];
        for (int p = 0; p < 2; p++) {
            ListView list = (ListView) ((Fragment) pages.instantiateItem(pager, p)).getView();
            ListAdapter a = list.getAdapter();
            waitFor(() -> a.getCount() > 1);
            String s = pages.getPageTitle(p) + ":";
            for (int i = 0; i < a.getCount(); i++) {
                // Rows are built directly from the adapter with a null convertView, so every row
                // is rendered and read even if the ListView has not laid it out on screen.
                View r = a.getView(i, null, list);
                TextView name = (TextView) r.findViewById(R.id.text_team_name);
                if (name == null) { s += " -"; continue; }
                if (rules) {
                    View line = r.findViewById(R.id.grey_line);
                    ImageView icon = (ImageView) r.findViewById(R.id.icon_circle);
                    s += " " + a.getItemViewType(i) + (line != null && line.getVisibility() == View.VISIBLE ? "g" : "")
                            + (r.getBackground() instanceof ColorDrawable ? "b" : "") + (icon != null && icon.getDrawable() != null ? "o" : "")
                            + (r.findViewById(R.id.text_uni_name).getVisibility() == View.VISIBLE ? "u" : "");
                } else {
                    s += " " + (r.findViewById(R.id.image_you) != null ? "*" : "") + ((TextView) r.findViewById(R.id.text_position)).getText()
                            + " " + name.getText() + " " + ((TextView) r.findViewById(R.id.text_points)).getText();
                }
            }
            out[p] = s;
        }
        return out;
    }

    @Test
    public void nationalAndUniversityTablesByPoints() throws Exception {
        String[] t = tables(false);
        // The user's row is marked * at position 4. The - after it is a row without a team name
        // view, and the zero-point teams follow.
        assertEquals("NATIONAL: 1 Irwell Football 300 2 Thames Netball 240 3 Irwell Hockey 230 *4 Thames Rowing Club 220 -"
                + " 5 Thames Rugby 0 6 Irwell Cheerleaders 0", t[0]);
        assertEquals("UNIVERSITY: 1 Thames Netball 240 *2 Thames Rowing Club 220 3 Thames Rugby 0", t[1]);
    }

    @Test
    public void rowTypesDividerAndGradient() throws Exception {
        // types: 0 leader, 1 subleader, 2 first subleader (gradient), 3 around you, 5 you;
        // g grey line, b beige, o oval icon, u university name shown
        String[] t = tables(true);
        assertEquals("NATIONAL: 0u 2gbou 1bou 5u - 3u 3u", t[0]);
        assertEquals("UNIVERSITY: 0 5 2gbo", t[1]);
    }

    @Test
    public void rowsBeforeABadEntryAreShown() throws Exception {
        // The answer stays registered until the test ends. Its second element is the number 7
        // rather than an object, and seeing the first team's name shows that parsing keeps the
        // rows before it.
        answer("/tables/national", 200, "{\"Data\": [{\"position\": 1, \"name\": \"Irwell Football\", \"points\": 300, \"type\": \"leader\"}, 7]}");
        MainActivity main = signedInMain();
        view(main, R.id.btn_league).performClick();
        idle();
        ViewPager pager = view(main, R.id.home_pager);
        ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        ArrayList<View> hits = new ArrayList<>();
        waitFor(() -> { list.findViewsWithText(hits, "Irwell Football", View.FIND_VIEWS_WITH_TEXT); return !hits.isEmpty(); });
    }
}
