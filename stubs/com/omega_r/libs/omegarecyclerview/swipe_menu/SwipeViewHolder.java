// Stand-in for OmegaRecyclerView's SwipeViewHolder (not served): a ViewHolder whose itemView is a
// SwipeMenuLayout holding the inflated content and menus.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

public class SwipeViewHolder extends RecyclerView.ViewHolder {

    private final SwipeMenuLayout swipeMenuLayout;

    /** A menu layout of 0 means no menu on that side. */
    public SwipeViewHolder(ViewGroup parent, int contentLayoutRes, int leftMenuLayoutRes, int rightMenuLayoutRes) {
        super(createLayout(parent, contentLayoutRes, leftMenuLayoutRes, rightMenuLayoutRes));
        swipeMenuLayout = (SwipeMenuLayout) itemView;
    }

    private static SwipeMenuLayout createLayout(ViewGroup parent, int contentLayoutRes, int leftMenuLayoutRes, int rightMenuLayoutRes) {
        SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        layout.setViews(leftMenuLayoutRes != 0 ? inflater.inflate(leftMenuLayoutRes, layout, false) : null,
                inflater.inflate(contentLayoutRes, layout, false),
                rightMenuLayoutRes != 0 ? inflater.inflate(rightMenuLayoutRes, layout, false) : null);
        return layout;
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void setSwipeListener(SwipeSwitchListener listener) {
        swipeMenuLayout.setSwipeListener(listener);
    }

    public void setSwipeEnable(boolean enable) {
        swipeMenuLayout.setSwipeEnable(enable);
    }

    public void smoothCloseMenu() {
        swipeMenuLayout.smoothCloseMenu();
    }
}
