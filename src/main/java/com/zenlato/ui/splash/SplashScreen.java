package com.zenlato.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlato.R;

/**
 * Full screen splash shown over the first screen. It closes itself after the given seconds.
 */
public class SplashScreen extends DialogFragment {

    private static final String SECONDS = "SECONDS";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Needed by the framework when it re-creates the fragment; the seconds come back from the
     * arguments.
     */
    public SplashScreen() {
    }

    public SplashScreen(float seconds) {
        Bundle bundle = new Bundle();
        bundle.putFloat(SECONDS, seconds);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        float seconds = getArguments() == null ? 0F : getArguments().getFloat(SECONDS, 0F);
        handler.postDelayed(close, (long) (seconds * 1000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroy() {
        // A pending close must not run on a destroyed fragment.
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
