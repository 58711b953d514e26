package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Round contact picture: the contact's photo when there is one, else a grey plate with the name's
 * initials, or a person shape when there is no name.
 */
public class AvatarMessage extends AppCompatImageView {
    private Paint paintPlate, paintText;
    private Path clip;
    private String initials;

    public AvatarMessage(Context context) {
        super(context);
        init();
    }

    public AvatarMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paintPlate = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPlate.setColor(Color.parseColor("#A5ABB8"));
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setFakeBoldText(true);
        clip = new Path();
        initials = "";
    }

    public void setImage(String uriPhoto, String name) {
        if (uriPhoto != null && !uriPhoto.isEmpty()) {
            initials = "";
            Glide.with(getContext()).load(uriPhoto).apply(RequestOptions.circleCropTransform()).into(this);
        } else {
            // Rows are reused, so a photo load still running for an earlier contact is dropped.
            Glide.with(getContext()).clear(this);
            setImageDrawable(null);
            initials = getInitials(name);
            invalidate();
        }
    }

    /**
     * First letters of the first and last words, e.g. "John Smith" gives "JS". A name without
     * letters, such as a number, gives "".
     */
    private static String getInitials(String name) {
        if (name == null) return "";
        String[] words = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0 && Character.isLetter(words[0].charAt(0)))
            sb.append(words[0].charAt(0));
        if (words.length > 1 && Character.isLetter(words[words.length - 1].charAt(0)))
            sb.append(words[words.length - 1].charAt(0));
        return sb.toString().toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paintPlate.setColor(Color.parseColor("#A5ABB8"));
        canvas.drawCircle(cx, cy, r, paintPlate);
        if (!initials.isEmpty()) {
            paintText.setTextSize(r * 0.8f);
            canvas.drawText(initials, cx, cy - (paintText.ascent() + paintText.descent()) / 2, paintText);
        } else {
            // Person shape: a head and shoulders cut off by the plate.
            paintPlate.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy - r * 0.25f, r * 0.3f, paintPlate);
            canvas.save();
            clip.reset();
            clip.addCircle(cx, cy, r, Path.Direction.CW);
            canvas.clipPath(clip);
            canvas.drawOval(cx - r * 0.55f, cy + r * 0.15f, cx + r * 0.55f, cy + r * 1.1f, paintPlate);
            canvas.restore();
        }
    }
}
