package uk.co.calreno.teamfirst;

import android.os.Bundle;
import android.view.View;

import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.models.User;

/**
 * How the app works; the button marks the tutorial as seen.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.setHasSeenTutorial(TutorialActivity.this, true);
                finish();
            }
        });
    }
}
