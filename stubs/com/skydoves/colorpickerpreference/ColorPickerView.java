// Stand-in for skydoves ColorPickerPreference 1.0's ColorPickerView (that version is not served):
// a palette with the hues from left to right, fading to white downwards. A touch picks the colour
// under the finger and hands it to the ColorListener.
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint huePaint = new Paint();
    private final Paint whitePaint = new Paint();
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorListener colorListener;
    private float selectedX = -1, selectedY;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        selectorPaint.setColor(Color.BLACK);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        whitePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), whitePaint);
        if (selectedX >= 0) {
            canvas.drawCircle(selectedX, selectedY, 6 * getResources().getDisplayMetrics().density, selectorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a touch picks at once
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (getWidth() == 0 || getHeight() == 0) return true;
                selectedX = Math.max(0, Math.min(event.getX(), getWidth() - 1));
                selectedY = Math.max(0, Math.min(event.getY(), getHeight() - 1));
                invalidate();
                if (colorListener != null) {
                    // The hue follows x and the saturation falls from 1 at the top to 0 at the
                    // bottom, as drawn.
                    float hue = 360f * selectedX / getWidth();
                    float saturation = 1f - selectedY / getHeight();
                    colorListener.onColorSelected(new ColorEnvelope(Color.HSVToColor(new float[]{hue, saturation, 1f})));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
