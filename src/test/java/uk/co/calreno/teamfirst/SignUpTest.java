/*
 * Tests the supporter sign-up screen and supplies helpers that other tests reuse. search opens a
 * university or team search dialog once its list has loaded, and choose picks rows by index from
 * both dialogs. fill types values into fields, user reads a record from the server's users array,
 * and row reads the team name in a result row. The tests cover a successful sign-up, the checks
 * that refuse a sign-up, a failed list load, and prefix search with the choices that depend on it.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubapi.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SignUpTest extends AppTestBase {

    /**
     * The four sign-up fields, in the order fill expects their values; TutorialTest reuses them.
     */
    static final int[] FORM = {R.id.edit_name, R.id.edit_email, R.id.edit_password, R.id.edit_confirm_password};

    /**
     * Opens a search dialog once its list has loaded. The progress dialog goes before the parsed
     * universities arrive, so a dialog that shows only "no results" is closed and opened again.
     */
    static ListView search(Activity a, int button) throws Exception {
        // row gives null for the no-results row because that row has no team_name view. The
        // condition therefore stays false, and the loop keeps reopening the dialog until a real
        // row 0 exists.
        waitFor(() -> {
            ShadowDialog.getLatestDialog().dismiss();
            a.findViewById(button).performClick();
            return row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.search_results), 0) != null;
        });
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.search_results);
    }

    static void choose(Activity a, int uni, int team) throws Exception {
        // The university is chosen first because the team search depends on it. Without a
        // university the team button only shows a toast, as searchFiltersByPrefixIgnoringCase
        // checks.
        search(a, R.id.btn_choose_university).performItemClick(null, uni, 0);
        search(a, R.id.btn_choose_team).performItemClick(null, team, 0);
    }

    /**
     * Values are matched to ids by position. Extra values are ignored, and fewer values than ids
     * throws ArrayIndexOutOfBoundsException.
     */
    static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    static JSONObject user(StubApiServer api, int index) throws Exception {
        // index is the position in the server's users array. The tests use 0 for the signed-in
        // user, and 5 for a new user, because five users exist at the start.
        return api.data().getJSONArray("users").getJSONObject(index);
    }

    static String row(ListView l, int i) {
        // The row's view is built with no recycled view. A row without team_name, such as the
        // no-results row, gives null instead of throwing.
        TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.team_name);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void signUpAsSupporterThroughTheForm() throws Exception {
        SignUpActivity s = launch(SignUpActivity_.class, null);
        // University 0 and team 1 give Thames Netball, the team checked below.
        choose(s, 0, 1);
        fill(s, FORM, "New Fan", "fan@example.com", "pw1", "pw1");
        view(s, R.id.btn_sign_up).performClick();
        // Sign-up finishes once the server accepts the new user, and the main activity it started
        // is followed.
        waitFor(s::isFinishing);
        MainActivity main = (MainActivity) follow(s);
        waitFor(() -> main.userDetails != null);
        assertEquals("New Fan", main.userDetails.name);
        assertEquals("Thames Netball", main.userDetails.team_name);
        // Index 5 is the record added after the five starting users.
        assertEquals("fan@example.com", user(api, 5).getString("email"));
        // No value stored in the TeamFirst preferences equals the typed password.
        assertFalse(app.getSharedPreferences("TeamFirst", 0).getAll().containsValue("pw1"));
    }

    @Test
    public void refusedSignUpsShowWhyAndPostNothing() throws Exception {
        SignUpActivity s = launch(SignUpActivity_.class, null);
        fill(s, FORM, "New Fan", "fan@example.com", "pw1", "pw1");
        view(s, R.id.btn_sign_up).performClick();
        // The toast is checked right after the click with no wait, so this refusal happens on the
        // device.
        assertEquals("Please choose the team you support", ShadowToast.getTextOfLatestToast());
        choose(s, 0, 0);
        fill(s, FORM, "New Fan", "fan@example.com", "pw1", "pw2");
        view(s, R.id.btn_sign_up).performClick();
        assertEquals("Your passwords do not match", ShadowToast.getTextOfLatestToast());
        fill(s, FORM, "New Fan", "SAM@example.com", "pw1", "pw1");
        view(s, R.id.btn_sign_up).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertFalse(s.isFinishing());
        // After all three refusals the user count is still the starting five.
        assertEquals(5, api.data().getJSONArray("users").length());
    }

    @Test
    public void searchAfterAFailedLoadShowsNoResults() throws Exception {
        // The list request is answered with status 500 and an empty body, and the toast waited for
        // below comes from that failure.
        answer("/universities/list/teams", 500, "");
        SignUpActivity s = launch(SignUpActivity_.class, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        view(s, R.id.btn_choose_university).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_search)).setText("t");
        ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.search_results);
        assertEquals(null, row(l, 0));
        // Clicking the no-results row chooses nothing, so the button keeps its default text.
        l.performItemClick(null, 0, 0);
        assertEquals("Choose university", ((TextView) view(s, R.id.btn_choose_university)).getText().toString());
    }

    @Test
    public void searchFiltersByPrefixIgnoringCase() throws Exception {
        SignUpActivity s = launch(SignUpActivity_.class, null);
        view(s, R.id.btn_choose_team).performClick();
        assertEquals("Please select a university first", ShadowToast.getTextOfLatestToast());
        ListView l = search(s, R.id.btn_choose_university);
        EditText q = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_search);
        // With an empty query both universities are listed.
        assertEquals(2, l.getAdapter().getCount());
        q.setText("IRW");
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("Irwell University", row(l, 0));
        // Matching is by prefix: 'university' is inside 'Irwell University' but not at its start,
        // so no row matches.
        q.setText("university");
        assertEquals(null, row(l, 0));
        q.setText("");
        assertEquals(2, l.getAdapter().getCount());
        q.setText("irw");
        l.performItemClick(null, 0, 0);
        assertEquals("Irwell University", ((TextView) view(s, R.id.btn_choose_university)).getText().toString());
        l = search(s, R.id.btn_choose_team);
        q = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_search);
        // 'x' matches no team, so row 0 is the no-results row and clicking it leaves the team
        // unchosen.
        q.setText("x");
        l.performItemClick(null, 0, 0);
        // With case ignored, the prefix 'irwell h' leaves only Irwell Hockey.
        q.setText("irwell h");
        assertEquals(1, l.getAdapter().getCount());
        l.performItemClick(null, 0, 0);
        assertEquals("Irwell Hockey", ((TextView) view(s, R.id.btn_choose_team)).getText().toString());

        l = search(s, R.id.btn_choose_university);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_search)).setText("thames");
        // Choosing another university resets the team button to 'Choose team', and sign-up is
        // refused again until a team is chosen.
        l.performItemClick(null, 0, 0);
        assertEquals("Choose team", ((TextView) view(s, R.id.btn_choose_team)).getText().toString());
        fill(s, FORM, "New Fan", "fan@example.com", "pw1", "pw1");
        view(s, R.id.btn_sign_up).performClick();
        assertEquals("Please choose the team you support", ShadowToast.getTextOfLatestToast());
    }
}
