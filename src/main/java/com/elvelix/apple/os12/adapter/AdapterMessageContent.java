/*
 * Binds a Realm-backed conversation to RecyclerView rows, choosing an outgoing (MeMessage) or
 * incoming (YouMessage) bubble from the message type. Every bound bubble also receives the
 * day-start id list built in the constructor. Each distinct bubble view bound is remembered in
 * arrItem, so setSwipe and onEnd can push the swipe offset to all of them at once. Taps and effect
 * requests from the bubbles go out through MessageClickResult with the row position. The first
 * time the last row is bound, it schedules that message's effect to start after 100 ms.
 */
package com.elvelix.apple.os12.adapter;

import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.custom.list.BaseMessage;
import com.elvelix.apple.os12.custom.list.MeMessage;
import com.elvelix.apple.os12.custom.list.YouMessage;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.until.Untils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;

public class AdapterMessageContent extends RealmRecyclerViewAdapter<ItemMessage, AdapterMessageContent.Holder> {


    /**
     * Holds the bubble views seen so far, each only once, so its size is limited by how many views
     * were created rather than how many binds happened. setSwipe and onEnd walk this list.
     */
    private ArrayList<BaseMessage> arrItem;
    private ArrayList<Long> arrID;

    private MessageClickResult messageClickResult;

    /**
     * Holds the last swipe offset, which is applied to each newly bound bubble so a recycled row
     * matches the others. onEnd resets it to 0.
     */
    private float swipeValue;

    private OrderedRealmCollection<ItemMessage> data;

    /**
     * arrID gets the first message's id, then the id of each later message for which
     * Untils.isAnotherDay holds against the last recorded date. ldt moves only when an id is added,
     * and the list is built once here.
     */
    public AdapterMessageContent(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate, int magrinTop, MessageClickResult messageClickResult) {
        super(data, autoUpdate);
        this.data = data;
        this.messageClickResult = messageClickResult;
        arrItem = new ArrayList<>();
        arrID = new ArrayList<>();
        if (data != null) {
            long ldt = 0;
            for (int i = 0; i < data.size(); i++) {
                if (i == 0 || Untils.isAnotherDay(ldt, data.get(i).getDate())) {
                    arrID.add(data.get(i).getId());
                    ldt = data.get(i).getDate();
                }
            }
        }
        this.magrinTop = magrinTop;
    }

    /**
     * The view type is the stored message type. A missing item falls back to 2, which
     * onCreateViewHolder treats as an outgoing bubble.
     */
    @Override
    public int getItemViewType(int position) {
        ItemMessage item = getItem(position);
        if (item != null) {
            return item.getType();
        }
        return 2;
    }

    /**
     * Shared base for both holders: v is the top spacer, set by each subclass constructor and
     * shown only on the first row.
     */
    class Holder extends RecyclerView.ViewHolder {

        View v;

        Holder(View v) {
            super(v);
        }
    }

    class YouHolder extends Holder implements BaseMessage.ViewChildClick {

        YouMessage youView;
        private MessageClickResult messageClickResult;

        YouHolder(View v, MessageClickResult messageClickResult) {
            super(v);
            youView = v.findViewById(R.id.yv);
            this.v = v.findViewById(R.id.v_top);
            this.messageClickResult = messageClickResult;
            youView.setViewChildClick(this);
        }

        @Override
        public void onChildClick(int s) {
            if (messageClickResult != null) {
                messageClickResult.onItemMessageClick(getLayoutPosition(), s);
            }
        }

        @Override
        public void onClickEffect(int effect, int x, int y) {
            if (messageClickResult != null) {
                messageClickResult.onEffectAction(effect, x, y);
            }
        }
    }

    class MeHolder extends Holder implements BaseMessage.ViewChildClick {

        MeMessage meView;
        private MessageClickResult messageClickResult;


        MeHolder(View v, MessageClickResult messageClickResult) {
            super(v);
            this.meView = v.findViewById(R.id.mv);
            this.v = v.findViewById(R.id.v_top);
            this.messageClickResult = messageClickResult;
            meView.setViewChildClick(this);
        }

        @Override
        public void onChildClick(int s) {
            if (messageClickResult != null) {
                messageClickResult.onItemMessageClick(getLayoutPosition(), s);
            }
        }

        @Override
        public void onClickEffect(int effect, int x, int y) {
            if (messageClickResult != null) {
                messageClickResult.onEffectAction(effect, x, y);
            }
        }
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Types 2 and 4 get the outgoing layout and every other type gets the incoming one.
        // onBindViewHolder tests the same pair, so its cast matches the holder created here.
        if (i == 2 || i == 4) {
            return new MeHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_me, viewGroup, false), messageClickResult);
        } else
            return new YouHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_you, viewGroup, false), messageClickResult);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        // Row 0 shows the top spacer sized to magrinTop, and the height check skips resetting the
        // layout params when the height is already right. The cast requires the spacer's layout
        // params to be LinearLayout ones.
        if (i == 0) {
            holder.v.setVisibility(View.VISIBLE);
            if (holder.v.getHeight() != magrinTop) {
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) holder.v.getLayoutParams());
                layoutParams.height = magrinTop;
                holder.v.setLayoutParams(layoutParams);
            }
        } else holder.v.setVisibility(View.GONE);
        final BaseMessage messageView;
        if (holder.getItemViewType() == 2 || holder.getItemViewType() == 4)
            messageView = ((MeHolder) holder).meView;
        else messageView = ((YouHolder) holder).youView;
        final ItemMessage itemMessage = getItem(i);
        if (itemMessage != null) {
            messageView.setItemMessage(itemMessage, arrID);
            messageView.onChangeSwipe(swipeValue);
            // If this bubble view is already tracked, binding stops here, so a view that is bound
            // again never reaches the effect scheduling below.
            if (arrItem.size() > 0) {
                for (BaseMessage message : arrItem) {
                    if (message == messageView) return;
                }
            }
            arrItem.add(messageView);
            // Only the last row schedules the effect, and only the first time its view is tracked.
            // After 100 ms, maxy is the screen height minus two of the _40dp dimension. For a sent
            // message, maxx is the screen width minus 1.5 of that dimension; otherwise it is 1.5
            // of it from the left. For example, on a 1080-pixel-wide screen where the dimension is
            // 120 px, a sent message gets maxx = 1080 − 180 = 900.
            if (i >= data.size() - 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int maxy = (int) (messageView.getResources().getDisplayMetrics().heightPixels - (2 * messageView.getResources().getDimension(R.dimen._40dp)));
                        int maxx;

                        if (itemMessage.getType() == Telephony.Sms.MESSAGE_TYPE_SENT)
                            maxx = (int) (messageView.getResources().getDisplayMetrics().widthPixels - (3 * messageView.getResources().getDimension(R.dimen._40dp) / 2));
                        else
                            maxx = (int) (3 * messageView.getResources().getDimension(R.dimen._40dp) / 2);

                        messageView.startEffect(itemMessage.getTypeMode(), maxx, maxy);
                    }
                }, 100);
            }
        }
    }

    private int magrinTop;

    /**
     * Stores the offset for future binds and applies it at once to every tracked bubble.
     */
    public void setSwipe(float value) {
        swipeValue = value;
        for (BaseMessage item : arrItem) {
            item.onChangeSwipe(value);
        }
    }


    /**
     * Resets the stored offset to 0 and calls onEnd on each tracked bubble.
     */
    public void onEnd() {
        swipeValue = 0;
        for (BaseMessage item : arrItem) {
            item.onEnd();
        }
    }

    /**
     * pos is the holder's layout position, and status is whatever value the bubble passes to
     * onChildClick.
     */
    public interface MessageClickResult {
        void onItemMessageClick(int pos, int status);

        void onEffectAction(int effect, int x, int y);
    }
}
