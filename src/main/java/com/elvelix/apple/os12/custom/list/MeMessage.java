/*
 * A sent-message row that aligns its image and text rows to the end edge. Each row holds, in
 * order, the content, an error icon and a time label. Both rows start shifted toward the end by
 * sizeTime, the time label's width. onChangeSwipe pulls them back as the user drags left, and
 * onEnd starts a runnable that steps the offset back to rest every 5 ms.
 */
package com.elvelix.apple.os12.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.elvelix.apple.os12.R;

public class MeMessage extends BaseMessage {

    public MeMessage(Context context) {
        super(context);
    }

    public MeMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeMessage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setOrientation(HORIZONTAL);
        addView(llIm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The image slot is five-ninths of the screen width, matching the text row's maximum
        // width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9, LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, lp);

        int size = (int) getResources().getDimension(R.dimen.size_im_error);
        // These params are shared by both error icons, so they always have the same size and
        // margin.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(size, size);
        lp1.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));

        llIm.addView(imErrorIm, lp1);
        llIm.addView(tvTimeIm, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));


        llTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llTv.setOrientation(HORIZONTAL);
        addView(llTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, lp3);
        llTv.addView(imErrorTv, lp1);
        llTv.addView(tvTime, new LinearLayout.LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.END;
        lp2.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, lp2);

        // Resting offset: rows are pushed toward the end by sizeTime, and onChangeSwipe(0) returns
        // them to exactly this value.
        llIm.setTranslationX(sizeTime);
        llTv.setTranslationX(sizeTime);
        tvContent.setBackgroundResource(share.getBubbleMe());
        tvContent.getTvContent().setTextColor(share.getColorTextMe());

    }

    @Override
    public void onChangeSwipe(float vx) {

        // Clamps the drag, e.g. sizeTime 60 stops vx at -150. The rows then move by a third of
        // that, -50, giving a translation of 60 - 50 = 10.
        if (vx < -sizeTime * 2.5)
            vx = (float) (-sizeTime * 2.5);
        // Rightward drags are ignored; 0 puts the row back at rest.
        if (vx <= 0) {
            // Stored at one third of the drag, the scale the return runnable steps from. Time
            // labels move a further sixth of this on top of their row.
            swipeValue = vx / 3;
            if (llTv.getVisibility() == VISIBLE) {
                llTv.setTranslationX(swipeValue + sizeTime);
                tvTime.setTranslationX(swipeValue / 6);
            }
            if (llIm.getVisibility() == VISIBLE) {
                llIm.setTranslationX(swipeValue + sizeTime);
                tvTimeIm.setTranslationX(swipeValue / 6);
            }
        }
    }

    @Override
    public void onEnd() {
        // Posts the return runnable on the view's Handler instead of snapping back at once.
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each step adds 20 and multiplies by 3 because onChangeSwipe divides by 3. From -50
            // the steps go -30 then -10, and +10 ends with onChangeSwipe(0), which leaves
            // swipeValue at 0.
            swipeValue += 20;
            if (swipeValue < 0) {
                onChangeSwipe(swipeValue * 3);
                handler.postDelayed(this, 5);
            } else {
                onChangeSwipe(0);
            }
        }
    };
}
