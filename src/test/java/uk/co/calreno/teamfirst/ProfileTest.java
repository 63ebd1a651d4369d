/*
 * Drives the profile screen against the API server object `api`. The first test edits the name and
 * email, saves through the done menu item and checks the first user record through
 * SignUpTest.user, then logs out. It checks the logout through the intent that was started and
 * through the User values it cleared. The second test saves an email that another user already
 * has, expects the API's refusal toast and checks that the stored record is unchanged.
 */
package uk.co.calreno.teamfirst;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import uk.co.calreno.teamfirst.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    @Test
    public void editNameAndEmailThenLogOut() throws Exception {
        MainActivity main = signedInMain();
        view(main, R.id.btn_settings).performClick();
        ProfileActivity p = (ProfileActivity) follow(main);
        EditText name = view(p, R.id.edit_name);
        // Editing starts only after the loaded name is shown, so the text typed below is not
        // replaced by the details when they arrive.
        waitFor(() -> name.getText().toString().equals("Alex Green"));
        name.setText("Alex Blue");
        ((EditText) view(p, R.id.edit_email)).setText("blue@example.com");
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        waitFor(() -> "Your details have been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alex Blue", SignUpTest.user(api, 0).getString("name"));
        assertEquals("blue@example.com", SignUpTest.user(api, 0).getString("email"));

        // A supporting team is stored first, so the last assertion shows that logout clears it and
        // not only that it was never set.
        User.setSupportingTeam(p, 1, "Thames Rowing Club");
        view(p, R.id.btn_logout).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(SignUpActivity_.class.getName(), next.getComponent().getClassName());
        // The flag must be set, so sign-up starts in a cleared task and the profile and main
        // screens are not left behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, User.getUserId(app));
        assertNull(User.getApiKey(app));
        assertNull(User.getSupportingTeam(app));
    }

    @Test
    public void usedEmailIsRefusedWithTheApiError() throws Exception {
        signIn();
        ProfileActivity p = launch(ProfileActivity_.class, null);
        EditText email = view(p, R.id.edit_email);
        waitFor(() -> email.getText().length() > 0);
        email.setText("sam@example.com");
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        waitFor(() -> "That email address is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The first user still has the original email, so the refused save changed nothing on the
        // server.
        assertEquals("alex@example.com", SignUpTest.user(api, 0).getString("email"));
    }
}
