// Stand-in for OmegaRecyclerView (not served): a plain RecyclerView; the swipe menus live in
// swipe_menu.SwipeViewHolder and swipe_menu.SwipeMenuLayout.
package com.omega_r.libs.omegarecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OmegaRecyclerView extends RecyclerView {

    public OmegaRecyclerView(Context context) {
        super(context);
    }

    public OmegaRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OmegaRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
