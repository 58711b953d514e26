/*
 * A confirmation dialog with Cancel and Delete buttons that slides a panel up over a fading
 * backdrop. The chosen constructor sets the text. The themed one keeps the layout's defaults, and
 * the two-argument one uses the emoji-deletion message. The one taking textDel uses the
 * watch-video message and puts a bold custom label on the confirm button. Any click plays the exit
 * animations. Only a click on the confirm button calls DialogResult.onOk, after the panel's exit
 * animation ends, and the dialog is cancelled 100 ms later.
 */
package com.elvelix.apple.os12.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.until.Untils;

import java.util.Objects;

public class DialogDelete extends Dialog implements View.OnClickListener {

    /**
     * Runs only on confirmation; Cancel and backdrop taps never call it.
     */
    public interface DialogResult {
        void onOk();
    }

    private DialogResult dialogResult;
    private View vBg;
    private LinearLayout ll;

    /**
     * When null, the layout's own message text stays. Only the two constructors without a theme id
     * set it.
     */
    private String textContent;

    /**
     * When null, the layout's confirm label stays. Otherwise it replaces the label and the label
     * is made bold.
     */
    private String textDel;

    public DialogDelete(@NonNull Context context, int themeResId, DialogResult dialogResult) {
        super(context, themeResId);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult = dialogResult;
    }

    public DialogDelete(@NonNull Context context, DialogResult dialogResult) {
        // These constructors always use R.style.AppTheme instead of taking a theme id from the
        // caller.
        super(context, R.style.AppTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult = dialogResult;
        this.textContent = context.getResources().getString(R.string.content_del_emoji);
    }

    public DialogDelete(@NonNull Context context, String textDel, DialogResult dialogResult) {
        super(context, R.style.AppTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult = dialogResult;
        this.textContent = context.getResources().getString(R.string.content_watch_video);
        this.textDel = textDel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tvDel = findViewById(R.id.tv_del);
        tvDel.setOnClickListener(this);

        ll = findViewById(R.id.ll_del);
        vBg = findViewById(R.id.v_bg_dialog);
        vBg.setOnClickListener(this);
        ll.startAnimation(Untils.anim(ll, AnimationUtils.loadAnimation(getContext(), R.anim.enter_view_bottom), false));
        vBg.startAnimation(Untils.anim(vBg, AnimationUtils.loadAnimation(getContext(), R.anim.fake_in), false));

        // The content view is looked up only when a message was supplied, so the first constructor
        // leaves the layout text untouched.
        if (textContent != null) {
            TextView tvContent = findViewById(R.id.tv_content);
            tvContent.setText(textContent);
        }

        if(textDel != null){
            tvDel.setText(textDel);
            // Typeface.create builds a bold variant of the label's current face, so the font
            // family is kept.
            tvDel.setTypeface(Typeface.create(tvDel.getTypeface(), Typeface.BOLD));
        }

    }

    @Override
    public void onClick(final View v) {
        // Actions wait for this exit animation, so the panel has slid away before the caller's
        // onOk runs.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_view_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the panel stops it from reappearing at its start position while the
                // dialog waits to close.
                ll.setVisibility(View.GONE);
                // Only the confirm id triggers the callback. The tv_cancel button and the backdrop
                // both fall through to the delayed cancel.
                if (v.getId() == R.id.tv_del) {
                    dialogResult.onOk();
                }
                // The close is posted 100 ms after the animation ends, not run inside the
                // animation callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll.startAnimation(animation);

        vBg.startAnimation(Untils.anim(vBg, AnimationUtils.loadAnimation(getContext(), R.anim.fake_out), true));

    }
}
