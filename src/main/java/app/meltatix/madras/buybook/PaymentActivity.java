package app.meltatix.madras.buybook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the payment gateway page whose address the server gave in a buyBook reply (extra "link").
 * The gateway's page states its verdict in its title: PAID_TITLE returns RESULT_OK, UNPAID_TITLE
 * (and the back button) RESULT_CANCELED. The callers then ask the server which books are bought,
 * so this screen decides nothing about the purchase itself.
 */
public class PaymentActivity extends AppCompatActivity {

    static final String PAID_TITLE = "پرداخت شد";
    static final String UNPAID_TITLE = "پرداخت نشده است";

    AppCompatImageView back;
    WebView webView;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // CANCELED is set first, so every exit except the paid title reports a cancel: the back
        // arrow, the system back, and a kill.
        setResult(Activity.RESULT_CANCELED);

        back = findViewById(R.id.back);
        webView = findViewById(R.id.webView);
        progress = findViewById(R.id.progress);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript and DOM storage are switched on for the gateway page; the result is read only
        // from its title.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // The title may arrive for every page the gateway passes through. Only an exact match with
        // one of the two titles ends the screen, and any other title keeps it open.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (PAID_TITLE.equals(title)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (UNPAID_TITLE.equals(title)) {
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
