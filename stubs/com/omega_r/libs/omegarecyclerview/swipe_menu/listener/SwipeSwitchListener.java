// Stand-in for OmegaRecyclerView's SwipeSwitchListener (see swipe_menu/SwipeMenuLayout.java).
package com.omega_r.libs.omegarecyclerview.swipe_menu.listener;

import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;

public interface SwipeSwitchListener {
    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);
}
