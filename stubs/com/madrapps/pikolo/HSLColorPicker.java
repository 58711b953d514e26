// Stand-in for pikolo's HSLColorPicker (pikolo is not served): a ring of hues. Touching it picks
// the fully saturated colour at the finger's angle: down starts a selection, moves update it and
// up ends it, each reported to the OnColorSelectionListener.
package com.madrapps.pikolo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.madrapps.pikolo.listeners.OnColorSelectionListener;

public class HSLColorPicker extends View {

    // Clockwise from three o'clock, the way SweepGradient lays them out.
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectionListener colorSelectionListener;
    private float hue;

    public HSLColorPicker(Context context) {
        this(context, null);
    }

    public HSLColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColorSelectionListener(OnColorSelectionListener colorSelectionListener) {
        this.colorSelectionListener = colorSelectionListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
        ringPaint.setStrokeWidth(Math.min(w, h) / 8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ring = ringPaint.getStrokeWidth();
        float radius = Math.min(cx, cy) - ring / 2;
        if (radius <= 0) return;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        double angle = Math.toRadians(hue);
        float mx = cx + (float) (radius * Math.cos(angle)), my = cy + (float) (radius * Math.sin(angle));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(color());
        canvas.drawCircle(mx, my, ring * 0.6f, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(ring / 8);
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(mx, my, ring * 0.6f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        hue = (float) ((degrees + 360) % 360);
        invalidate();
        if (colorSelectionListener != null) {
            if (action == MotionEvent.ACTION_DOWN) colorSelectionListener.onColorSelectionStart(color());
            else if (action == MotionEvent.ACTION_MOVE) colorSelectionListener.onColorSelected(color());
            else colorSelectionListener.onColorSelectionEnd(color());
        }
        return true;
    }

    /** HSL with full saturation and half lightness is HSV with full saturation and value. */
    private int color() {
        // Only the hue can change in this stub, so every colour it reports has full saturation and
        // half lightness. Pikolo's own HSLColorPicker also has saturation and lightness arcs that
        // the user can move.
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
