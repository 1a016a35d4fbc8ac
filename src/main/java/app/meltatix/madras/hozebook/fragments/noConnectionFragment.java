/*
 * Shows a no-connection screen whose retry button calls a static listener when the device is
 * online. When the device is still offline, it shows a spinner in place of the message and dims
 * the retry area for two seconds. During that wait, retry taps are ignored.
 */
package app.meltatix.madras.hozebook.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.changeConnectionListener;
import app.meltatix.madras.hozebook.tools.Tools;

import com.github.ybq.android.spinkit.SpinKitView;

public class noConnectionFragment extends Fragment implements View.OnClickListener {

    View view;

    TextView retry;
    TextView noConnectionText;
    RelativeLayout retryParent;
    SpinKitView progress;

    /**
     * True only while the two-second offline wait runs. While it is true, onClick skips every
     * retry tap.
     */
    private Boolean SET_CLICK = false;

    /**
     * Static, so every instance shares one listener. Other code must set it; while it is null,
     * retry taps do nothing, not even the offline feedback.
     */
    public static changeConnectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_connection, container, false);
        init();
        return view;
    }

    private void init() {
        retry = (TextView) view.findViewById(R.id.retry);
        noConnectionText = (TextView) view.findViewById(R.id.noConnectionText);
        progress = (SpinKitView) view.findViewById(R.id.progress);
        retryParent = (RelativeLayout) view.findViewById(R.id.retryParent);

        setListeners();
    }

    private void setListeners() {
        retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == retry) {
            if (!SET_CLICK) {
                if (listener != null) {
                    // Online: the listener is told, and the flag stays false so retry works again
                    // at once.
                    if (Tools.isOnline(getActivity())) {
                        listener.connectionListener();
                        SET_CLICK = false;
                    } else {
                        // The flag is set before the views change so taps during the delay are
                        // skipped.
                        SET_CLICK = true;
                        progress.setVisibility(View.VISIBLE);
                        noConnectionText.setVisibility(View.INVISIBLE);
                        retryParent.setBackgroundResource(R.drawable.inactive_bg);

                        // restore the retry button after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SET_CLICK = false;
                                progress.setVisibility(View.GONE);
                                noConnectionText.setVisibility(View.VISIBLE);
                                retryParent.setBackgroundResource(R.drawable.retry_bg);
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

}
