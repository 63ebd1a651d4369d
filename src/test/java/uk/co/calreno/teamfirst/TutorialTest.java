/*
 * Checks when the tutorial is shown: once after sign-in, until it is dismissed with 'got it', and
 * again for a new sign-up after logging out.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;

import org.junit.Test;

import uk.co.calreno.teamfirst.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialTest extends AppTestBase {

    @Test
    public void tutorialShownOnceThenNotAgain() throws Exception {
        signIn();
        // The flag is cleared so the next MainActivity launch opens the tutorial, whatever signIn
        // left it as.
        User.setHasSeenTutorial(app, false);
        Activity t = follow(launch(MainActivity.class, null));
        assertTrue(t instanceof TutorialActivity);
        view(t, R.id.btn_got_it).performClick();
        assertTrue(t.isFinishing());
        // A second launch starts no other activity, so dismissing the tutorial was remembered.
        assertNull(shadowOf(launch(MainActivity.class, null)).getNextStartedActivity());
    }

    @Test
    public void logOutThenSignUpShowsTheTutorialAgain() throws Exception {
        signIn();
        Activity p = launch(ProfileActivity_.class, null);
        view(p, R.id.btn_logout).performClick();
        SignUpActivity s = (SignUpActivity) follow(p);
        SignUpTest.choose(s, 0, 0);
        SignUpTest.fill(s, SignUpTest.FORM, "New Fan", "fan@example.com", "pw1", "pw1");
        view(s, R.id.btn_sign_up).performClick();
        waitFor(s::isFinishing);
        // After a fresh sign-up, the main screen that sign-up started goes straight on to the
        // tutorial.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(follow(s)).getNextStartedActivity().getComponent().getClassName());
    }
}
