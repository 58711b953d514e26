/*
 * Shows a single horizontal sample line across a black background so a stroke width can be
 * previewed before it is applied; setSize sets the width and redraws at once.
 */
package com.elvelix.apple.os12.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreStroke extends View {
    private Paint paint;

    public PreStroke(Context context) {
        super(context);
        init();
    }

    public PreStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreStroke(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(9);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on y. With height 100 and width 20, y is (100 - 20) / 2 = 40, so
        // the line covers 30 to 50.
        int y =(int) ((getHeight() - paint.getStrokeWidth()) / 2) ;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
    public void setSize(int size){
        paint.setStrokeWidth(size);
        invalidate();
    }
}
