/*
 * Row of emoji-set tabs, each showing an ItemEmoji thumbnail through Glide. An indicator view is
 * visible on items whose isChoose is true. A tap reports only its position through
 * EmojiTitleOnlick. The adapter never changes isChoose itself, so the caller must update the items
 * and notify the adapter to move the indicator.
 */
package com.elvelix.apple.os12.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemEmoji;

import java.util.ArrayList;

public class AdapterEmojiTab extends RecyclerView.Adapter<AdapterEmojiTab.Holder> {

    private ArrayList<ItemEmoji> arr;
    private EmojiTitleOnlick emojiTitleOnlick;

    public AdapterEmojiTab(ArrayList<ItemEmoji> arr, EmojiTitleOnlick emojiTitleOnlick) {
        this.arr = arr;
        this.emojiTitleOnlick = emojiTitleOnlick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_title, parent, false), emojiTitleOnlick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemEmoji item = arr.get(position);
        Glide.with(holder.im.getContext()).load(item.getImage_thumb_theme()).into(holder.im);
        // Both branches set the indicator, so a recycled holder does not carry over the previous
        // item's selection.
        if (item.isChoose()) {
            holder.vChoose.setVisibility(View.VISIBLE);
        }else holder.vChoose.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView im;
        View vChoose;
        private EmojiTitleOnlick emojiTitleOnlick;

        Holder(View itemView, EmojiTitleOnlick emojiTitleOnlick) {
            super(itemView);
            this.emojiTitleOnlick = emojiTitleOnlick;
            im = itemView.findViewById(R.id.im_item_emoji_title);
            // The listener sits on the image, so taps elsewhere in the item view are not reported.
            im.setOnClickListener(this);
            vChoose = itemView.findViewById(R.id.v_choose);
        }

        @Override
        public void onClick(View v) {
            emojiTitleOnlick.onItemTitleEmoji(getLayoutPosition());
        }
    }

    public interface EmojiTitleOnlick {
        void onItemTitleEmoji(int position);
    }
}
