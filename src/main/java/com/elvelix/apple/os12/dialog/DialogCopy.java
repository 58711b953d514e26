/*
 * A bottom-sheet dialog that offers two actions on one message: delete it, or copy or save it
 * depending on the message's MMS type. onCreate builds the views and plays enter animations on the
 * panel and the backdrop. Any click (copy, delete or backdrop) plays the exit animations. Only
 * when the panel's exit animation ends does the chosen action run, and the dialog is cancelled 100
 * ms after that. Deletion is handed back to the caller through CopyResult; a copy goes to the
 * system clipboard and a save writes the attached data under external storage.
 */
package com.elvelix.apple.os12.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.Untils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class DialogCopy extends Dialog implements View.OnClickListener {
    private ItemMessage itemMessage;
    private CopyResult copyResult;
    /**
     * Zero means a plain text message whose body is copied. 2 saves the MMS data as an audio file,
     * and any other non-zero value saves it as an image.
     */
    private int typeMMS;

    private View vBg;
    private LinearLayout ll;

    /**
     * The owner performs the actual deletion; the dialog only reports which message the user chose
     * to remove.
     */
    public interface CopyResult {
        void delMessage(ItemMessage itemMessage);
    }

    public DialogCopy(@NonNull Context context, int themeResId, int type, ItemMessage itemMessage, CopyResult copyResult) {
        super(context, themeResId);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own backdrop view show in place of the
        // default dialog frame.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.typeMMS = type;
        this.itemMessage = itemMessage;
        this.copyResult = copyResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy);

        TextView tvCopy = findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        // For MMS messages the same button reads Save and leads to save() instead of a clipboard
        // copy.
        if (typeMMS != 0) {
            tvCopy.setText(getContext().getResources().getString(R.string.save));
        }

        findViewById(R.id.tv_del).setOnClickListener(this);

        ll = findViewById(R.id.ll_del);
        vBg = findViewById(R.id.v_bg_dialog);
        // A backdrop tap goes through onClick like the buttons but matches neither id, so it only
        // plays the exit animations and closes.
        vBg.setOnClickListener(this);
        ll.startAnimation(Untils.anim(ll, AnimationUtils.loadAnimation(getContext(), R.anim.enter_view_bottom), false));
        vBg.startAnimation(Untils.anim(vBg, AnimationUtils.loadAnimation(getContext(), R.anim.fake_in), false));
    }

    @Override
    public void onClick(final View v) {
        // The action waits for the end of this exit animation, so the panel slides away before
        // anything happens. v is final so the listener can still tell which view was clicked.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_view_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the panel keeps it from reappearing at its start position between the end
                // of the animation and the dialog closing.
                ll.setVisibility(View.GONE);
                if (v.getId() == R.id.tv_del) {
                    copyResult.delMessage(itemMessage);
                } else if (v.getId() == R.id.tv_copy) {
                    if (typeMMS == 0) {
                        ClipData clip = ClipData.newPlainText("copied", itemMessage.getBody());
                        Objects.requireNonNull((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
                    } else {
                        save();
                    }
                }
                // The dialog is cancelled 100 ms after the panel animation ends, not inside the
                // animation callback itself.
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

    /**
     * Each file is named with the current time in milliseconds, so repeated saves go to separate
     * files; a save at time t becomes audio<t>.mp3 or img<t>.png.
     */
    private void save() {

        // Type 2 is audio: the raw bytes are copied straight into an .mp3 file, and a toast
        // reports Complete or Error.
        if (typeMMS == 2) {
            String patch = Environment.getExternalStorageDirectory() + "/" + getContext().getResources().getString(R.string.app_name) + "/audio";
            File file = new File(patch, "audio" + System.currentTimeMillis() + ".mp3");
            try {
                Untils.copy(itemMessage.getDataMMS(), file);
                Toast.makeText(getContext(), "Complete", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other MMS type is handled as an image. The bytes are decoded to a bitmap and
            // passed to Untils.saveImage, and this method shows no toast of its own.
            String patch = Environment.getExternalStorageDirectory() + "/" + getContext().getResources().getString(R.string.app_name) + "/image";
            Untils.saveImage(getContext(), patch, "img" + System.currentTimeMillis() + ".png", ImageAndSound.byteToBitmap(itemMessage.getDataMMS()));

        }
    }
}
