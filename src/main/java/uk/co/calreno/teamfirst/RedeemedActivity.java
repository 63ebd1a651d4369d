package uk.co.calreno.teamfirst;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.calreno.teamfirst.lib.BaseActivity;

/**
 * Confirms a redeemed deal (arg_type 0) or bought tickets (arg_type 2) named by arg_title.
 */
public class RedeemedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemed);

        int type = getIntent().getIntExtra("arg_type", 0);

        ((TextView) findViewById(R.id.text_redeemed_type)).setText(type == 2 ? "Tickets bought" : "Deal redeemed");
        ((TextView) findViewById(R.id.text_redeemed_title)).setText(getIntent().getStringExtra("arg_title"));

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
