/*
 * Grid of MMS attachments backed by a Realm collection of ItemMessage. RealmRecyclerViewAdapter
 * supplies the items and, when autoUpdate is set, refreshes the grid as the collection changes.
 * Each cell is a square sized for three per screen width. It shows the attachment image, a sound
 * icon, or nothing, depending on the message's MMS type. A tap reports its position through
 * ItemInfoResult.
 */
package com.elvelix.apple.os12.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemMessage;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class AdapterInfoMms extends RealmRecyclerViewAdapter<ItemMessage, AdapterInfoMms.HolderInfo> {

    private ItemInfoResult itemInfoResult;

    public AdapterInfoMms(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate, ItemInfoResult itemInfoResult) {
        // autoUpdate makes the base adapter listen to the collection and refresh the grid on
        // changes; data may be null.
        super(data, autoUpdate);
        this.itemInfoResult = itemInfoResult;
    }

    @NonNull
    @Override
    public HolderInfo onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HolderInfo(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_image_info, parent, false), itemInfoResult);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderInfo holder, int position) {
        ItemMessage message = getItem(position);
        // A null item leaves the holder as it was bound before.
        if (message != null) {
            // typeMMS 1 loads dataMMS as an image and 2 shows a sound icon. Other values show
            // nothing. A load still pending for the holder's last row is dropped first.
            if (message.getTypeMMS() == 1)
                Glide.with(holder.im.getContext()).load(message.getDataMMS()).into(holder.im);
            else {
                // Clearing also cancels any pending image load, so a late image cannot overwrite
                // the sound icon or the empty cell.
                Glide.with(holder.im.getContext()).clear(holder.im);
                if (message.getTypeMMS() == 2)
                    holder.im.setImageResource(R.drawable.ic_sound);
            }
        }
    }

    class HolderInfo extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView im;
        ItemInfoResult itemInfoResult;

        HolderInfo(View itemView, ItemInfoResult itemInfoResult) {
            super(itemView);
            this.itemInfoResult = itemInfoResult;
            im = itemView.findViewById(R.id.im_item_info);
            im.setOnClickListener(this);
            int size = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            // Side length = (screen width − 6 × padding_item_info) / 3, truncated. A 1080 px
            // screen with 10 px padding gives (1080 − 60) / 3 = 340 px squares.
            size = (int) ((size - itemView.getContext().getResources().getDimension(R.dimen.padding_item_info) * 6) / 3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            im.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            // Layout position indexes the Realm collection the adapter currently shows.
            itemInfoResult.onItemClick(getLayoutPosition());
        }
    }


    public interface ItemInfoResult {
        void onItemClick(int position);
    }

}
