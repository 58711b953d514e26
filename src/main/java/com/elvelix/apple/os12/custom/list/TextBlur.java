/*
 * Stacks a TextView and an ImageView overlay in a RelativeLayout. setBlur draws the text to a
 * bitmap, blurs it, lays the image over the text's exact bounds and hides the text. touchMe
 * animates the text back in, and clearBlur restores it at once. setText blurs automatically only
 * for type 4.
 */
package com.elvelix.apple.os12.custom.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.Untils;

public class TextBlur extends RelativeLayout {
    private TextView tvContent;
    private ImageView im;

    public TextBlur(Context context) {
        super(context);
        init();
    }

    public TextBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextBlur(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ResourceType")
    private void init() {
        tvContent = new TextView(getContext());
        // Id 5 is the anchor that the overlay's alignment rules in setBlur refer to.
        tvContent.setId(5);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tvContent, lp);
        im = new ImageView(getContext());
        addView(im);
    }

    public void setText(String c, int type) {
        tvContent.setText(c);
        if (type == 4)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBlur();
                }
            }, 120);

    }

    public void setBlur() {

        // Aligning all four edges to the text gives the overlay the text's own bounds.
        RelativeLayout.LayoutParams rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_TOP, 5);
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, 5);
        rl.addRule(RelativeLayout.ALIGN_START, 5);
        rl.addRule(RelativeLayout.ALIGN_END, 5);
        im.setLayoutParams(rl);
        // 20 is the radius passed to blurImage.
        Bitmap bitmap = ImageAndSound.blurImage(getContext(), ImageAndSound.getBitmapFromView(tvContent), 20);
        im.setImageBitmap(bitmap);
        im.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the text's size for the overlay's alignment, and
        // touchMe and clearBlur test for exactly this state.
        tvContent.setVisibility(INVISIBLE);
    }

    public void touchMe() {
        // Acts only while blurred; the overlay fades out as the text fades in.
        if (tvContent.getVisibility() == INVISIBLE) {
            Untils.startAnim(getContext(), im, R.anim.fake_out, true);
            Untils.startAnim(getContext(), tvContent, R.anim.fake_in, false);
        }
    }

    public void clearBlur() {
        // Both checks make this safe to call on text that was never blurred.
        if (im.getVisibility() == VISIBLE)
            im.setVisibility(GONE);
        if (tvContent.getVisibility() == INVISIBLE)
            tvContent.setVisibility(VISIBLE);
    }

    public TextView getTvContent() {
        return tvContent;
    }
}
