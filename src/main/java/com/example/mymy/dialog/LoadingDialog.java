/*
 * A dialog with no title that the user cannot dismiss, whose image spins without end while shown
 * and stops when cancelled. The image view is looked up in onCreate, which the dialog runs on its
 * first show, so show calls super.show before starting the animation.
 */
package com.example.mymy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.example.mymy.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
    }

    private ImageView im;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        im = (ImageView) findViewById(R.id.im);
    }

    @Override
    public void show() {
        super.show();
        // One full turn about the image centre every 2000 ms, repeated until cancel clears it.
        RotateAnimation animation = new RotateAnimation(0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        im.startAnimation(animation);
    }

    @Override
    public void cancel() {
        super.cancel();
        // im is still null if cancel runs before the dialog has ever been shown.
        if (im != null) {
            im.clearAnimation();
        }
    }
}
