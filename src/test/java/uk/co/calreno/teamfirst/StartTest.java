/*
 * Checks start-up routing. With nobody signed in, MainActivity finishes and opens sign-up. A
 * signed-in user sees their current points and the points still needed on My Team.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserLandsOnSignUp() {
        MainActivity main = launch(MainActivity.class, null);
        // MainActivity finishes straight away instead of staying on screen itself.
        assertTrue(main.isFinishing());
        Activity next = follow(main);
        assertTrue(next instanceof SignUpActivity);
        assertNotNull(view(next, R.id.btn_sign_up));
    }

    @Test
    public void signedInUserSeesMyTeamWithTheirNumbers() throws Exception {
        MainActivity main = signedInMain();
        assertEquals("220", ((TextView) view(main, R.id.txt_current_points)).getText().toString());
        assertEquals("4780", ((TextView) view(main, R.id.txt_points_remaining)).getText().toString());
    }
}
