/*
 * Wraps a PaintMms drawing surface with a close button and a stroke-width preview, and reports
 * touches outward. The first touch on the canvas shows the close button and calls onPaintTouch and
 * onShow. Pressing close clears the drawing, hides the button and calls onHide. getBitmap captures
 * the drawing and then clears it, and setSeekBar ties a seek bar to both the preview and the
 * stroke width.
 */
package com.elvelix.apple.os12.custom.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.fragment.media.FragmentPaint;
import com.elvelix.apple.os12.until.ImageAndSound;

public class PaintView extends RelativeLayout implements View.OnClickListener, PaintMms.MyPaintListener {
    private PaintMms myPaint;
    private FragmentPaint.PaintResult paintResult;
    private PaintLayoutResult paintLayoutResult;
    private PreStroke preView;
    private ImageView imClose;

    public void setPaintLayoutResult(PaintLayoutResult paintLayoutResult) {
        this.paintLayoutResult = paintLayoutResult;
    }

    public void setPaintResult(FragmentPaint.PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_paint);
        myPaint = new PaintMms(getContext());
        myPaint.setMyPaintListener(this);
        // The canvas is inset by margin_my_paint on all sides. Children added after it, first the
        // close button and then the preview, are stacked above it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = (int) getResources().getDimension(R.dimen.margin_my_paint);
        layoutParams.setMargins(margin, margin, margin, margin);
        addView(myPaint, layoutParams);

        imClose = new ImageView(getContext());
        int sizeIm = (int) getResources().getDimension(R.dimen.size_im_close_paint);
        imClose.setImageResource(R.drawable.close);
        imClose.setVisibility(GONE);
        // Padding of a third of the button size on each side leaves the icon a third of the button
        // wide.
        imClose.setPadding(sizeIm / 3, sizeIm / 3, sizeIm / 3, sizeIm / 3);
        imClose.setOnClickListener(this);
        addView(imClose, new LayoutParams(sizeIm, sizeIm));

        preView = new PreStroke(getContext());
        // The preview covers the whole view and stays hidden except while the seek bar is moving.
        addView(preView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        preView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        imClose.setVisibility(GONE);
        myPaint.clearPaint();
        if (paintLayoutResult != null) {
            paintLayoutResult.onHide();
        }
    }

    @Override
    public void startTouch(PaintMms paintMms) {
        imClose.setVisibility(VISIBLE);
        if (paintResult != null) paintResult.onPaintTouch();
        if (paintLayoutResult != null) {
            paintLayoutResult.onShow();
        }
    }


    public Bitmap getBitmap() {
        // The bitmap is taken before clearPaint, so the caller gets the drawing and the canvas is
        // left empty. A second call therefore captures the empty canvas.
        Bitmap bitmap = ImageAndSound.getResizedBitmap(ImageAndSound.getBitmapFromView(myPaint), 700);
        imClose.setVisibility(GONE);
        myPaint.clearPaint();
        return bitmap;
    }

    public void setSeekBar(SeekBar skStroke) {
        // Replaces any listener the seek bar already had. Width is progress plus 5, so progress 0
        // gives 5. The preview follows every change, but the canvas gets the new width only when
        // tracking stops.
        skStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                preView.setVisibility(VISIBLE);
                preView.setSize(i + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preView.setVisibility(GONE);
                myPaint.setSize(seekBar.getProgress() + 5);

            }
        });
    }

    public void setEnableTouch(boolean enable) {
        // Disables the close button and drawing together, so the drawing cannot be cleared while
        // input is locked.
        imClose.setEnabled(enable);
        myPaint.setTouchActive(enable);
    }

    public PaintMms getMyPaint() {
        return myPaint;
    }

    public interface PaintLayoutResult {
        void onShow();

        void onHide();
    }
}
