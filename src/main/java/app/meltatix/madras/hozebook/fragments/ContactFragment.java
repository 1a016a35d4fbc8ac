/*
 * Hosts a web chat page in a WebView and switches between a loading panel, a no-connection panel
 * and the page itself. init binds the views, wires the retry button and the shared
 * connection-change callback, and starts loading. Retry and the callback both call init again once
 * Tools.isOnline reports a connection. The Browser client keeps every navigation inside the
 * WebView. It uses the loadingFinished and redirect flags to tell a page that finished from one
 * that was replaced by another navigation before it finished.
 */
package app.meltatix.madras.hozebook.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.changeConnectionListener;
import app.meltatix.madras.hozebook.tools.Tools;

import com.github.ybq.android.spinkit.SpinKitView;

public class ContactFragment extends Fragment {
    View v;
    WebView webView;
    FrameLayout noConnectionParent;
    LinearLayout noConnectionLinearParent;
    LinearLayout loadingParent;
    SpinKitView progress;
    TextView retry;

    /**
     * Guards the no-connection panel so that the branches which show it act only when it is not
     * already flagged as shown. It is cleared whenever a connection is seen again.
     */
    private Boolean NO_CONNECTION = false;
    private Boolean loadingFinished = true;
    private Boolean redirect = false;

    /**
     * True while a two-second offline retry wait is pending; taps on retry during that time are
     * ignored.
     */
    private Boolean SET_CLICK = false;

    public ContactFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.irani_chat, container, false);
        init();
        return v;
    }

    private void init() {
        noConnectionParent = v.findViewById(R.id.noConnectionParent);
        loadingParent = v.findViewById(R.id.loadingParent);
        noConnectionLinearParent = v.findViewById(R.id.noConnectionLinearParent);
        retry = v.findViewById(R.id.retry);
        progress = v.findViewById(R.id.progress);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SET_CLICK) {
                    if (Tools.isOnline(getActivity())) {
                        SET_CLICK = false;
                        noConnectionLinearParent.setVisibility(View.GONE);
                        NO_CONNECTION = false;
                        // Running init again rebinds the listeners and reloads the chat page.
                        init();
                    } else {
                        SET_CLICK = true;
                        progress.setVisibility(View.VISIBLE);
                        retry.setVisibility(View.INVISIBLE);
                        // When offline, the spinner replaces the retry text for two seconds, then
                        // both are restored and the panel is shown again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SET_CLICK = false;
                                progress.setVisibility(View.GONE);
                                retry.setVisibility(View.VISIBLE);
                                noConnectionLinearParent.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                    }
                }
            }
        });

        if (!Tools.isOnline(getActivity())) {
            if (!NO_CONNECTION) {
                NO_CONNECTION = true;
                noConnectionLinearParent.setVisibility(View.VISIBLE);
            }
        }


        // This is a static hook, so each init call replaces the previous callback. The callback
        // acts only once a connection is present.
        noConnectionFragment.listener = new changeConnectionListener() {
            @Override
            public void connectionListener() {
                if (Tools.isOnline(getActivity())) {
                    noConnectionLinearParent.setVisibility(View.GONE);
                    NO_CONNECTION = false;
                    init();
                }
            }
        };

        webView = v.findViewById(R.id.webView);

        webView.setWebViewClient(new Browser());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("https://www.app-host.example/chat/");

    }

    public class Browser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new URL that arrives before the previous load has finished is treated as a
            // redirect.
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            view.loadUrl(url);
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;
            loadingParent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirect) {
                loadingFinished = true;
            }

            // Example: a plain load sets loadingFinished to true, and the loading panel is hidden
            // two seconds later. A load cut short by a redirect goes to the else branch instead,
            // which shows the no-connection panel once and clears redirect for the next page.
            if (loadingFinished && !redirect) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingParent.setVisibility(View.GONE);
                    }
                }, 2000);
            } else {
                if (!NO_CONNECTION) {
                    NO_CONNECTION = true;
                    noConnectionLinearParent.setVisibility(View.VISIBLE);
                }
                redirect = false;
            }

        }
    }
}
