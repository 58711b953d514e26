/*
 * Lays out an incoming message row and slides its time labels in from the right as the row is
 * swiped left, then animates them back. init builds an image row and a text row; in each, a
 * flexible spacer pushes a time label to the end, and both labels start shifted right by sizeTime.
 * onChangeSwipe maps a swipe offset to that shift. onEnd posts the runnable, which steps
 * swipeValue back toward zero and feeds it through onChangeSwipe until the labels are at rest
 * again.
 */
package com.elvelix.apple.os12.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelix.apple.os12.R;

public class YouMessage extends BaseMessage {
    /**
     * Each run adds 20 to swipeValue. While it is still negative, it passes the value back
     * multiplied by 3, because onChangeSwipe divides by 3, and reschedules itself 5 ms later. From
     * -83.3 it goes -63.3, -43.3, -23.3 and -3.3, then 16.7 ends the loop with onChangeSwipe(0).
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            swipeValue += 20;
            if (swipeValue < 0) {
                onChangeSwipe(swipeValue * 3);
                handler.postDelayed(this, 5);
            } else onChangeSwipe(0);

        }
    };


    public YouMessage(Context context) {
        super(context);
    }

    public YouMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YouMessage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        llIm.setGravity(Gravity.CENTER_VERTICAL);
        llIm.setOrientation(LinearLayout.HORIZONTAL);
        addView(llIm, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The image is 5/9 of the screen width, so on a 1080-pixel screen it is 600 pixels wide.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, layoutParams);
        View v = new View(getContext());
        llIm.addView(v, new LinearLayout.LayoutParams(0, 1, 1f));
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        llTv.setGravity(Gravity.CENTER_VERTICAL);
        llTv.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, layoutParams);
        v = new View(getContext());
        llTv.addView(v, new LinearLayout.LayoutParams(0, 1, 1f));
        llTv.addView(tvTime, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, layoutParams);


        tvContent.setBackgroundResource(share.getBubbleYou());
        tvContent.getTvContent().setTextColor(share.getColorTextYou());

        tvTime.setTranslationX(sizeTime);
        tvTimeIm.setTranslationX(sizeTime);


    }

    @Override
    public void onChangeSwipe(float x) {
        // Clamps the offset at 2.5 time widths. With sizeTime 100, x stops at -250, swipeValue at
        // -83.3 and each label's shift at 100 - 97.2 = 2.8.
        if (x < -sizeTime * 2.5) {
            x = (float) (-sizeTime * 2.5);
        }
        // A positive x changes neither swipeValue nor the time labels; 0 puts them back at rest.
        if (x <= 0) {
            swipeValue = x / 3;
            if (llTv.getVisibility() == VISIBLE) tvTime.setTranslationX((sizeTime + swipeValue * 7 / 6));
            if (llIm.getVisibility() == VISIBLE) tvTimeIm.setTranslationX((sizeTime + swipeValue * 7 / 6));
        }
    }

    @Override
    public void onEnd() {
        handler.post(runnable);
    }
}
