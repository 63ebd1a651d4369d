/*
 * Applies for a new team from the sign-up screen. It fills and submits the team form, expects a
 * return to sign-up with a thank-you toast, and checks that the first team_applications entry on
 * the server holds each field.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTeamTest extends AppTestBase {

    @Test
    public void registerATeamFromSignUp() throws Exception {
        SignUpActivity s = launch(SignUpActivity_.class, null);
        view(s, R.id.btn_create_team).performClick();
        Activity t = follow(s);
        SignUpTest.fill(t, new int[]{R.id.edit_name, R.id.edit_team_name, R.id.edit_email, R.id.edit_telephone},
                "Pat Reed", "Thames Chess", "pat@example.com", "0123");
        view(t, R.id.btn_register).performClick();
        // Submitting goes to the server asynchronously. The wait ends once the next activity is
        // queued, and peek leaves it there for getNextStartedActivity below.
        waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(SignUpActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Thanks for signing up, we'll be in contact shortly", ShadowToast.getTextOfLatestToast());
        // The form's team name and telephone arrive under the keys team_group_name and
        // contact_number.
        JSONObject a = api.data().getJSONArray("team_applications").getJSONObject(0);
        assertEquals("Pat Reed", a.getString("name"));
        assertEquals("Thames Chess", a.getString("team_group_name"));
        assertEquals("pat@example.com", a.getString("email"));
        assertEquals("0123", a.getString("contact_number"));
    }
}
