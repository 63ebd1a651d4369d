/*
 * Checks that the push registration id reaches the back end as the first user's device_token. It
 * also checks that an id saved in the MainActivity preferences is reused only while its stored
 * appVersion equals the installed versionCode.
 */
package uk.co.calreno.teamfirst;

import android.content.SharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PushTest extends AppTestBase {

    private String token() throws Exception {
        return SignUpTest.user(api, 0).getString("device_token");
    }

    @Test
    public void pushTokenReachesTheBackEnd() throws Exception {
        signedInMain();
        waitFor(() -> token().length() > 0);
        SharedPreferences gcm = app.getSharedPreferences("MainActivity", 0);
        waitFor(() -> gcm.contains("registration_id"));
        assertEquals(gcm.getString("registration_id", null), token());
    }

    @Test
    public void storedIdIsReRegisteredOnlyAfterAnAppUpdate() throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        SharedPreferences gcm = app.getSharedPreferences("MainActivity", 0);
        // Storing version + 1 makes the saved id look as if another app version made it, so a new
        // registration must replace 'stale-id'.
        gcm.edit().putString("registration_id", "stale-id").putInt("appVersion", version + 1).commit();
        signedInMain();
        waitFor(() -> token().length() > 0);
        assertNotEquals("stale-id", token());
        // With a matching version the stored 'kept-id' is sent as it is, without registering
        // again.
        gcm.edit().putString("registration_id", "kept-id").putInt("appVersion", version).commit();
        signedInMain();
        waitFor(() -> token().equals("kept-id"));
    }
}
