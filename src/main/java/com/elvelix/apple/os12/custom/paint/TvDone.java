/*
 * Text view drawn over a filled circle whose colour setColor changes and getColor reads back.
 */
package com.elvelix.apple.os12.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TvDone extends AppCompatTextView {
    private Paint paint;

    public TvDone(Context context) {
        super(context);
        init();
    }

    public TvDone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvDone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw so the text lands on top of it. Its diameter is
        // the view height, anchored at the left edge, so a height of 60 gives a circle spanning x
        // 0 to 60.
        canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
        super.onDraw(canvas);

    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return paint.getColor();
    }
}
