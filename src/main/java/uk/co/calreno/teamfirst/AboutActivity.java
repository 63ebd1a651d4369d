package uk.co.calreno.teamfirst;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import uk.co.calreno.teamfirst.lib.BaseActivity;

/**
 * A short text about the app and its version name.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setUpActionBar();

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.text_version)).setText("Version " + version);
    }
}
