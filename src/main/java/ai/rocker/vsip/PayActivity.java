/*
 * Displays the order page held in BuyActivity.mHtml in a WebView and closes with a slide animation
 * on back or the home arrow.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.Server;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the order page that the payment server answered to BuyActivity.
 */
public class PayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webview);
        // BuyActivity.mHtml must already hold the page when this screen opens; the server URL as
        // base lets relative links and images in it resolve against the server.
        webView.loadDataWithBaseURL(Server.SERVER_URL, BuyActivity.mHtml, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than home stay unhandled and return false.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                goBack();
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // The transition override must follow finish directly to apply to this close.
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }
}
