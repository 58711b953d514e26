/*
 * A RecyclerView that sorts touch gestures and reports them to RecyclerTouchCallBack while passing
 * every event on to normal scrolling. ACTION_DOWN records the start point and starts a 100 ms
 * ticking runnable. Each ACTION_MOVE counts a step, and more than three steps stop the timer. The
 * first move decides between a swipe, whose horizontal distance goes to onMove and ends with onUp,
 * and a scroll. A long click fires after six ticks with at most three moves. A click fires on
 * ACTION_UP with at most three moves and fewer than six ticks.
 */
package com.elvelix.apple.os12.custom.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyListMessage extends RecyclerView {
    private RecyclerTouchCallBack recyclerTouchCallBack;
    private float xStart, yStart;
    /**
     * 0: none, 1: swipe passed to the callback, 2: scroll
     */
    private int isAction;
    /**
     * Ticks since ACTION_DOWN; the first tick runs right after the press, so count reaches 6 about
     * 500 ms later.
     */
    private int count;
    /**
     * ACTION_MOVE events since ACTION_DOWN.
     */
    private int step;
    private Handler handler;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before checking, so it keeps ticking until removeCallbacks stops it.
            handler.postDelayed(this, 100);
            count++;
            // Fires the long click once and stops ticking, so it cannot repeat in the same
            // gesture.
            if (count >= 6 && step < 4) {
                handler.removeCallbacks(this);
                recyclerTouchCallBack.onAction(false, true);
            }
        }
    };

    public MyListMessage(Context context) {
        super(context);
        init();
    }

    public MyListMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyListMessage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        handler = new Handler();
    }

    public void setRecyclerTouchCallBack(RecyclerTouchCallBack recyclerTouchCallBack) {
        this.recyclerTouchCallBack = recyclerTouchCallBack;
        // Resets the gesture mode when a new callback is set.
        isAction = 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                step++;
                // Past three moves the gesture counts as a drag. The timer stops, and onActionEnd
                // is called again on every later move.
                if (step > 3) {
                    handler.removeCallbacks(runnable);
                    recyclerTouchCallBack.onActionEnd();
                }
                float valueX = e.getX() - xStart;
                float dif = Math.abs(valueX) - Math.abs(e.getY() - yStart);
                // The first move sets the mode, more sideways than up or down making it a swipe,
                // and a swipe stays a swipe until ACTION_UP.
                if (dif > 0 && isAction == 0) {
                    isAction = 1;
                } else if (isAction != 1) {
                    isAction = 2;
                }
                if (recyclerTouchCallBack != null) {
                    // Receives the total horizontal distance from the press point, not a change
                    // since the last move.
                    if (isAction == 1)
                        recyclerTouchCallBack.onMove(e.getX() - xStart);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                xStart = e.getX();
                yStart = e.getY();
                step = 0;
                count = 0;
                handler.post(runnable);
                break;
            case MotionEvent.ACTION_UP:
                if (recyclerTouchCallBack != null && isAction == 1) {
                    recyclerTouchCallBack.onUp();
                }
                // Reset so the next gesture decides its mode afresh.
                isAction = 0;
                // A click needs at most three moves and count below 6, so it never follows a long
                // click already fired.
                if (step <= 3) {
                    handler.removeCallbacks(runnable);
                    if (count < 6) {
                        if (recyclerTouchCallBack != null)
                            recyclerTouchCallBack.onAction(true, false);
                    }
                }

                break;
        }
        // Always hands the event to RecyclerView so scrolling still works, returning its result.
        return super.onTouchEvent(e);
    }

    public interface RecyclerTouchCallBack {
        void onAction(boolean isClick, boolean isLongClick);

        void onMove(float speed);

        void onUp();

        void onActionEnd();
    }
}
