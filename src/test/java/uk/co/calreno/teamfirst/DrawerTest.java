/*
 * Tests drawer actions on a signed-in main screen: replacing the profile picture through a content
 * picker, switching the supported team through a confirm dialog and ChangeTeamsActivity, and the
 * about and support buttons. Results are checked on the stub server's stored user through
 * SignUpTest.user. The registered shadow lets ImageDecoder read from a file descriptor, so the
 * picked picture can be shown.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DrawerTest.FileImageDecoder.class)
public class DrawerTest extends AppTestBase {

    /** Robolectric's legacy decoder lacks SDK 35's file-descriptor entry, which ImageView.setImageURI(file) takes. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Handles the descriptor entry by wrapping the descriptor in a stream and passing it to
         * the stream-based nCreate with a 4096-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source s) {
            return nCreate(new FileInputStream(fd), new byte[4096], animated, s);
        }
    }

    @Test
    public void changePictureFromTheDrawer() throws Exception {
        MainActivity main = signedInMain();
        // Outside edit mode the change-image button starts no picker, so null is expected. After
        // button_edit it starts an ACTION_GET_CONTENT request.
        view(main, R.id.button_change_image).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        view(main, R.id.button_edit).performClick();
        view(main, R.id.button_change_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8x8 all-black PNG made with ImageIO is registered under a content URI and returned as
        // the picker's OK result, as a gallery app would return it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://media/picked/1");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload has finished once the server user's image_url is no longer empty.
        waitFor(() -> SignUpTest.user(api, 0).getString("image_url").length() > 0);

        // the same before the details have loaded: only the picture goes
        String first = SignUpTest.user(api, 0).getString("image_url");
        // Clearing userDetails reproduces a screen whose details have not loaded yet. The second
        // upload must change image_url but leave the stored name untouched, showing that only the
        // picture is sent.
        main.userDetails = null;
        view(main, R.id.button_change_image).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The first stream has already been read, so a fresh one is registered for the same URI.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> !SignUpTest.user(api, 0).getString("image_url").equals(first));
        assertEquals("Alex Green", SignUpTest.user(api, 0).getString("name"));
    }

    @Test
    public void changeTeamFromTheDrawer() throws Exception {
        MainActivity main = signedInMain();
        view(main, R.id.text_supporting).performClick();
        // Pressing OK in the confirm dialog leads to ChangeTeamsActivity. Pressing done before a
        // team is chosen only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ChangeTeamsActivity c = (ChangeTeamsActivity) follow(main);
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals("Please choose the team you support", ShadowToast.getTextOfLatestToast());
        SignUpTest.choose(c, 1, 0);
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // After the choice and done, the server user's team_id must become 4.
        waitFor(() -> SignUpTest.user(api, 0).getInt("team_id") == 4);
    }

    @Test
    public void aboutShowsVersionAndSupportOpensEmailChooser() throws Exception {
        MainActivity main = signedInMain();
        view(main, R.id.btn_about).performClick();
        // About opens a screen whose version text can be read as soon as it is launched.
        assertEquals("Version 1.0", ((TextView) view(follow(main), R.id.text_version)).getText().toString());
        view(main, R.id.btn_support).performClick();
        // Support starts a chooser that wraps an ACTION_SENDTO intent with a mailto URI, the form
        // that only email apps handle.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
    }
}
