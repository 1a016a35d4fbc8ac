package app.meltatix.madras.buybook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the payment gateway page whose address the server gave in a buyBook reply (extra "link").
 * When the payment ends the gateway sends the browser back to the server's ".../payment/result"
 * page with status=paid or status=unpaid; only "paid" returns RESULT_OK, everything else (another
 * status, the back button) RESULT_CANCELED. The callers then ask the server which books are
 * bought, so this screen decides nothing about the purchase itself.
 */
public class PaymentActivity extends AppCompatActivity {

    AppCompatImageView back;
    WebView webView;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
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

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return paymentEnded(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                paymentEnded(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    /**
     * Ends the screen when url is the gateway's return address; true means it was.
     */
    boolean paymentEnded(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getPath() == null || !uri.getPath().endsWith("/payment/result"))
            return false;
        setResult("paid".equals(uri.getQueryParameter("status")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
