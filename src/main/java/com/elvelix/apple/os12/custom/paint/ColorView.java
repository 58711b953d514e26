/*
 * Draws a round colour swatch that can show a black dot in its middle to mark it as chosen;
 * setColor and setChoose change that state and redraw.
 */
package com.elvelix.apple.os12.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    private Paint paint, choosePaint;
    private boolean isChoose;

    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);

        choosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        choosePaint.setStyle(Paint.Style.FILL);
        choosePaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height sets both the centre and the diameter, so the circle sits at the left of the
        // view. With height 45, integer division gives centre 22 and radius 22, and the chosen dot
        // gets radius 11.
        canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
        if (isChoose) {
            canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 4, choosePaint);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
        invalidate();
    }
}
