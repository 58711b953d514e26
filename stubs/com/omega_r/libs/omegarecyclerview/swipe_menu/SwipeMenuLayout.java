// Stand-in for OmegaRecyclerView's SwipeMenuLayout (not served): the content fills the row and
// the menus wait off its left and right edges. A clearly horizontal drag scrolls a menu into
// view; on release the row settles open or closed. Opening and closing are reported to the
// SwipeSwitchListener.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

public class SwipeMenuLayout extends ViewGroup {

    private static final int CLOSED = 0, OPENING = 1, OPEN = 2, CLOSING = 3;

    private View leftMenu, content, rightMenu;
    private SwipeSwitchListener swipeListener;
    private boolean swipeEnable = true;
    private final int touchSlop;
    private float downX, downY;
    private int downScrollX;
    private boolean dragging;
    private int state = CLOSED;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setViews(View leftMenu, View content, View rightMenu) {
        this.leftMenu = leftMenu;
        this.content = content;
        this.rightMenu = rightMenu;
        addView(content);
        if (leftMenu != null) addView(leftMenu);
        if (rightMenu != null) addView(rightMenu);
    }

    void setSwipeListener(SwipeSwitchListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = content.getMeasuredHeight();
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        for (View menu : new View[]{leftMenu, rightMenu}) {
            if (menu != null) {
                menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        menu.getLayoutParams().width), exactHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        content.layout(0, 0, w, h);
        if (rightMenu != null) rightMenu.layout(w, 0, w + rightMenu.getMeasuredWidth(), h);
        if (leftMenu != null) leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return swipeEnable;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) scrollTo(clamp(downScrollX + (int) (downX - ev.getX())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    /** Starts a drag once the finger has moved past the slop and more sideways than up or down. */
    private boolean checkDrag(MotionEvent ev) {
        if (!dragging && swipeEnable) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                if (animator != null) animator.cancel();
                downX = ev.getX();
                downScrollX = getScrollX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private int clamp(int x) {
        int max = rightMenu != null ? rightMenu.getWidth() : 0;
        int min = leftMenu != null ? -leftMenu.getWidth() : 0;
        return Math.max(min, Math.min(max, x));
    }

    /** Opens the menu shown more than half, else closes. */
    private void settle() {
        int x = getScrollX();
        int target = 0;
        if (rightMenu != null && x > rightMenu.getWidth() / 2) target = rightMenu.getWidth();
        else if (leftMenu != null && x < -leftMenu.getWidth() / 2) target = -leftMenu.getWidth();
        smoothScrollTo(target);
    }

    private void smoothScrollTo(int target) {
        if (animator != null) animator.cancel();
        if (getScrollX() == target) return;
        animator = ValueAnimator.ofInt(getScrollX(), target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int full = l > 0 ? (rightMenu != null ? rightMenu.getWidth() : 0) : (leftMenu != null ? -leftMenu.getWidth() : 0);
        if (l == 0) {
            if (state == OPEN) report(CLOSING);
            if (state != CLOSED) report(CLOSED);
        } else if (l == full) {
            if (state == CLOSED) report(OPENING);
            if (state != OPEN) report(OPEN);
        } else if (state == CLOSED) {
            report(OPENING);
        } else if (state == OPEN) {
            report(CLOSING);
        }
    }

    private void report(int newState) {
        state = newState;
        if (swipeListener == null) return;
        switch (newState) {
            case OPENING:
                swipeListener.beginMenuOpened(this);
                break;
            case OPEN:
                swipeListener.endMenuOpened(this);
                break;
            case CLOSING:
                swipeListener.beginMenuClosed(this);
                break;
            default:
                swipeListener.endMenuClosed(this);
                break;
        }
    }
}
