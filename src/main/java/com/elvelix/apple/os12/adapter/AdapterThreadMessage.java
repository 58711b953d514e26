/*
 * Lists conversation threads from Realm as swipeable rows with a right-side menu. A row tap and
 * the two menu buttons each reach ThreadCallBack with the row position. In normal mode swiping is
 * enabled and a marker shows unread or hidden threads; in choose mode swiping is off and the
 * marker shows whether the thread id is in arrChoose. setChoose switches between the modes and has
 * to be called with true before setPosChoose, which toggles ids in arrChoose. The holder whose
 * menu has finished opening is kept so setCloseSwipe can close it.
 */
package com.elvelix.apple.os12.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.custom.AvatarMessage;
import com.elvelix.apple.os12.custom.TvDate;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeViewHolder;
import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;

public class AdapterThreadMessage extends RealmRecyclerViewAdapter<ItemThreadMessage, AdapterThreadMessage.ContentHolder> {

    private ThreadCallBack threadcallback;

    /**
     * Read both while binding and by each holder's click handler, so a row tap reports the mode in
     * effect at the moment of the tap.
     */
    private boolean choose;
    /**
     * Holds the thread ids selected in choose mode. It is created by the first setChoose(true) and
     * emptied by later ones, but it is left untouched when choose mode ends, so getArrChoose still
     * returns the last selection afterwards, or null if choose mode never started.
     */
    private ArrayList<Long> arrChoose;

    public AdapterThreadMessage(@Nullable OrderedRealmCollection<ItemThreadMessage> data, boolean autoUpdate, ThreadCallBack threadcallback) {
        super(data, autoUpdate);
        this.threadcallback = threadcallback;
        choose = false;
    }

    @NonNull
    @Override
    public ContentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ContentHolder(viewGroup, threadcallback);
    }

    /**
     * Holds the row whose swipe menu is open; endMenuOpened sets it and endMenuClosed clears it.
     * Only one row is tracked, so opening another menu replaces the reference.
     */
    private ContentHolder holder;

    @Override
    public void onBindViewHolder(@NonNull final ContentHolder holder, int i) {
        final ItemThreadMessage message = getItem(i);
        if (message != null) {
            // The title falls back to the number when the name is null or empty. The content falls
            // back to the attach string when the body is empty and getHasAttach is nonzero, and is
            // blank otherwise.
            if (message.getName() != null && !message.getName().isEmpty()) {
                holder.tvName.setText(message.getName());
            } else holder.tvName.setText(message.getNumber());
            if (message.getBody() != null && !message.getBody().isEmpty()) {
                holder.tvContent.setText(message.getBody());
            } else if (message.getHasAttach() != 0) {
                holder.tvContent.setText(holder.tvContent.getContext().getResources().getString(R.string.attach));
            } else holder.tvContent.setText("");
            holder.textDate.longToTime(message.getDate());
            holder.imageName.setImage(message.getUriPhoto(), message.getName());
            // The first swipe button is labelled with R.string.show for a hidden thread and
            // R.string.hide otherwise, matching the status its tap reports.
            if (message.getHide()) {
                holder.tvHide.setText(holder.tvHide.getContext().getResources().getString(R.string.show));
            } else
                holder.tvHide.setText(holder.tvHide.getContext().getResources().getString(R.string.hide));
            // In choose mode the marker is always visible, and its drawable shows whether this
            // thread id is in arrChoose. choose can only be true after setChoose(true), which
            // ensures arrChoose exists.
            if (choose) {
                holder.setSwipeEnable(false);
                if (holder.vNew.getVisibility() != View.VISIBLE)
                    holder.vNew.setVisibility(View.VISIBLE);
                boolean chooses = false;
                for (long id : arrChoose) {
                    if (id == message.getThreadId()) {
                        chooses = true;
                        break;
                    }
                }
                if (chooses) holder.vNew.setBackgroundResource(R.drawable.ic_choose);
                else holder.vNew.setBackgroundResource(R.drawable.view_no_choose);
            } else {
                holder.setSwipeEnable(true);
                // Unread (read == 0) takes priority over hidden. A read, visible thread hides the
                // marker but keeps its space, because it uses INVISIBLE rather than GONE.
                if (message.getRead() == 0) {
                    holder.vNew.setVisibility(View.VISIBLE);
                    holder.vNew.setBackgroundResource(R.drawable.view_new_message);
                } else if (message.getHide()) {
                    holder.vNew.setVisibility(View.VISIBLE);
                    holder.vNew.setBackgroundResource(R.drawable.ic_hide);
                } else holder.vNew.setVisibility(View.INVISIBLE);
            }
            // Only the last row shows the bottom spacer.
            if (i >= getItemCount() - 1) {
                holder.vBot.setVisibility(View.VISIBLE);
            } else holder.vBot.setVisibility(View.GONE);

        }
    }

    public void setCloseSwipe() {
        if (holder != null) {
            holder.smoothCloseMenu();
        }
    }

    /**
     * Entering choose mode always starts with an empty selection. Every row is then bound again so
     * the markers and swipe state switch together.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
        if (choose) {
            if (arrChoose == null) arrChoose = new ArrayList<>();
            else arrChoose.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Toggles the thread id at pos: removes it and returns if present, otherwise adds it, then
     * rebinds all rows. arrChoose must already exist, so choose mode must have been entered first.
     */
    public void setPosChoose(int pos) {
        ItemThreadMessage item = getItem(pos);

        if (item != null) {
            for (int i = 0; i < arrChoose.size(); i++) {
                if (arrChoose.get(i) == item.getThreadId()) {
                    arrChoose.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
            arrChoose.add(item.getThreadId());
            notifyDataSetChanged();

        }
    }

    public ArrayList<Long> getArrChoose() {
        return arrChoose;
    }

    class ContentHolder extends SwipeViewHolder implements View.OnClickListener, SwipeSwitchListener {

        View vNew, vBot;
        AvatarMessage imageName;
        TextView tvName, tvContent, tvHide;
        TvDate textDate;
        ThreadCallBack threadcallback;

        ContentHolder(ViewGroup v, ThreadCallBack threadcallback) {
            super(v, R.layout.item_thread, 0, R.layout.item_right_swipe_menu);
            this.threadcallback = threadcallback;
            vNew = findViewById(R.id.v_choose);
            imageName = findViewById(R.id.im_contact);
            tvName = findViewById(R.id.tv_name);
            tvContent = findViewById(R.id.tv_content);
            textDate = findViewById(R.id.tv_date_thread);

            findViewById(R.id.item_thread).setOnClickListener(this);
            tvHide = findViewById(R.id.tv_swipe_1);
            tvHide.setOnClickListener(this);
            findViewById(R.id.tv_swipe_2).setOnClickListener(this);

            setSwipeListener(this);
            vBot = findViewById(R.id.v_bottom);
        }

        @Override
        public void onClick(View v) {
            // tv_swipe_1 reports status true and tv_swipe_2 reports false, and both then close the
            // menu with an animation.
            switch (v.getId()) {
                case R.id.item_thread: {
                    threadcallback.onItemClick(choose, getLayoutPosition());
                    break;
                }
                case R.id.tv_swipe_1: {
                    threadcallback.onSwipeClick(true, getLayoutPosition());
                    smoothCloseMenu();
                    break;
                }
                case R.id.tv_swipe_2: {
                    threadcallback.onSwipeClick(false, getLayoutPosition());
                    smoothCloseMenu();
                    break;
                }
            }
        }

        @Override
        public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {

        }

        /**
         * Tells the callback the menu is open and records this row so setCloseSwipe can close it.
         */
        @Override
        public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
            threadcallback.swipeListen(true);
            holder = this;
        }

        @Override
        public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {

        }

        /**
         * Tells the callback the menu closed and clears the tracked row, even if the tracked row
         * was a different one.
         */
        @Override
        public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
            threadcallback.swipeListen(false);
            holder = null;
        }
    }

    public interface ThreadCallBack {
        void onItemClick(boolean choose, int pos);

        void onSwipeClick(boolean status, int pos);

        void swipeListen(boolean open);
    }
}
