/*
 * Shows a title-less dialog with a Rate and a Later button. Rate opens this package's store page,
 * falling back to the web page when no store app handles the first intent, and then stores a flag
 * that isRate reads back. Any click dismisses the dialog before calling RateResult.onRateClick.
 */
package com.example.mymy.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.mymy.R;

/**
 * Asks the user to rate the app. Rate opens the store page and is remembered; Later does not
 * ask again this time. Both call RateResult.onRateClick.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * Name of the private preferences file that holds only the rated flag.
     */
    private static final String PREF = "rate_dialog";
    private static final String KEY_RATED = "rated";
    private RateResult rateResult;

    public RateDialog(Context context, RateResult rateResult) {
        super(context);
        // Must be requested before any content view is set, so it is done here rather than after
        // onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rateResult = rateResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.tv_rate).setOnClickListener(this);
        findViewById(R.id.tv_later).setOnClickListener(this);
    }

    private SharedPreferences getPref() {
        return getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * True once the user has pressed Rate.
     */
    public boolean isRate() {
        // False until Rate has been pressed once, including when the file has never been written.
        return getPref().getBoolean(KEY_RATED, false);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as Later, skips straight to dismiss and the callback.
        if (v.getId() == R.id.tv_rate) {
            String id = getContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            // Lets the start succeed even when the dialog's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app: the store's web page instead.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
                getContext().startActivity(intent);
            }
            // Reached only after one of the two starts returns, so the flag is stored only once a
            // store or web page was actually launched.
            getPref().edit().putBoolean(KEY_RATED, true).apply();
        }
        dismiss();
        // Runs after dismiss, so a callback that finishes the activity finds the dialog already
        // closed.
        rateResult.onRateClick();
    }

    public interface RateResult {
        void onRateClick();
    }
}
