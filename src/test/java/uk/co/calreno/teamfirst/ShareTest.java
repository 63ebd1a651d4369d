/*
 * Opens squad up from the main screen and presses share. It checks that the chooser that was
 * started wraps an ACTION_SEND intent whose text names the user's team.
 */
package uk.co.calreno.teamfirst;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    @Test
    public void squadUpSharesInviteNamingTheTeam() throws Exception {
        MainActivity main = signedInMain();
        view(main, R.id.btn_squad_up).performClick();
        idle();
        view(main, R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real share intent in EXTRA_INTENT, so the action and text are read
        // from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Thames Rowing Club"));
    }
}
