package uk.co.calreno.teamfirst;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.calreno.teamfirst.lib.BaseActivity;

/**
 * Shows a page (a discount's tracking link) inside the app.
 */
public class WebViewActivity extends BaseActivity {

    private static final String ARG_URL = "arg_url";

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setUpActionBar();

        WebView web_view = (WebView) findViewById(R.id.web_view);
        // Redirects stay in this view instead of opening the browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getStringExtra(ARG_URL));
    }
}
