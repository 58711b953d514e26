/*
 * Passes its vertical scroll offset, and the start and end of each touch gesture, to a single
 * listener set with setScrollViewListener. With no listener it behaves as a plain ScrollView.
 */
package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and the start and end of a touch.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only t, the new vertical offset, is passed on; the horizontal and old offsets are
        // dropped.
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(t);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here rather than in onTouchEvent, so touches that start on a child count too.
        if (scrollViewListener != null) {
            // getActionMasked strips the pointer index, so extra fingers (ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP) trigger neither callback.
            int action = ev.getActionMasked();
            // CANCEL also ends the gesture, for example when a parent takes over the touch, so
            // update still follows touchDown.
            if (action == MotionEvent.ACTION_DOWN)
                scrollViewListener.touchDown();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                scrollViewListener.update();
        }
        // Events are only observed here; scrolling and the children still receive them unchanged.
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrollChanged(int scrollY);

        void update();

        void touchDown();
    }
}
