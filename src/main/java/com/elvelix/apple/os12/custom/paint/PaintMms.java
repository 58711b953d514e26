/*
 * Records finger strokes as paths and draws them over a black or image background. arrPath and
 * arrPaint are parallel lists: the path at index i is drawn with the paint at index i, in list
 * order. One path collects every stroke drawn with the same colour and width. setColor and setSize
 * only raise a flag, and the next ACTION_DOWN opens a new path/paint pair with the current
 * settings. clearPaint empties both lists, and touchActive turns drawing off.
 */
package com.elvelix.apple.os12.custom.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class PaintMms extends View {
    /**
     * Resource id last passed to setBackground, or 0 when the plain black background is in use.
     */
    public int idImage;
    private boolean touchActive;
    private MyPaintListener myPaintListener;
    private ArrayList<Path> arrPath;
    private ArrayList<Paint> arrPaint;
    private int color;
    private float size;
    private boolean flagChangeColor, flagChangeSize, isMultiTouch;


    public void setMyPaintListener(MyPaintListener myPaintListener) {
        this.myPaintListener = myPaintListener;
    }

    public PaintMms(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PaintMms(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintMms(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        touchActive = true;
        arrPath = new ArrayList<>();
        arrPaint = new ArrayList<>();
        color = Color.WHITE;
        size = 9;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrPaint.size() > 0) for (int i = 0; i < arrPaint.size(); i++) {
            canvas.drawPath(arrPath.get(i), arrPaint.get(i));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchActive) {
            float x = event.getX();
            float y = event.getY();
            // Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (myPaintListener != null) myPaintListener.startTouch(this);
                    // The first touch on an empty canvas creates the first pair, so the moveTo
                    // below always has a path to use.
                    if (arrPaint.size() == 0) {
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    }
                    isMultiTouch = false;
                    // Both paint builders read the current color and size fields, so either one
                    // takes every pending change. The flags only decide whether a new pair is
                    // needed at all.
                    if (flagChangeSize && flagChangeColor) {
                        flagChangeColor = false;
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeColor) {
                        flagChangeColor = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeSize) {
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(size));
                    }
                    // moveTo starts a new contour in the last path, so strokes with unchanged
                    // settings share one path with no line joining them.
                    arrPath.get(arrPath.size() - 1).moveTo(x, y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Once a second finger lands, moves are ignored until the next ACTION_DOWN
                    // resets isMultiTouch.
                    isMultiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The canvas may have been cleared while the finger was down.
                    if(!isMultiTouch && arrPath.size() > 0)  arrPath.get(arrPath.size() - 1).lineTo(x, y);
                    break;
            }
            invalidate();
        }
        // Returns true even when touch is off, so events are consumed either way.
        return true;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // With no strokes yet, no flag is needed, because the first ACTION_DOWN builds its
            // paint from the new colour.
            if (arrPaint.size() != 0) flagChangeColor = true;
        }
    }
    public void setSize(float size) {
        if (this.size != size) {
            this.size = size;
            if (arrPaint.size() != 0) flagChangeSize = true;
        }
    }

    public void setBackground(int id) {
        idImage = id;
        if (id != 0) setBackgroundResource(id);
        else setBackgroundColor(Color.BLACK);
    }

    public void clearPaint() {
        arrPath.clear();
        arrPaint.clear();
        invalidate();
    }

    private Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        p.setColor(color);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(size);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }

    private Paint paint(float size) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        p.setColor(color);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(size);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    public interface MyPaintListener {
        void startTouch(PaintMms paintMms);
    }
}
