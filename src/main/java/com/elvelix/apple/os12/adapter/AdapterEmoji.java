/*
 * Grid of emoji images, each loaded by Glide from a string in arr. Every cell is a padded square
 * whose side is a quarter of the screen width. A tap reports its position through EmojiClick.
 */
package com.elvelix.apple.os12.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.R;

import java.util.ArrayList;

public class AdapterEmoji extends RecyclerView.Adapter<AdapterEmoji.Holder> {

    private ArrayList<String> arr;
    private EmojiClick emojiClick;

    public AdapterEmoji(ArrayList<String> arr, EmojiClick emojiClick) {
        this.arr = arr;
        this.emojiClick = emojiClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_info, parent, false), emojiClick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(holder.im.getContext()).load(arr.get(position)).into(holder.im);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView im;
        private EmojiClick emojiClick;

        Holder(View itemView, EmojiClick emojiClick) {
            super(itemView);
            this.emojiClick = emojiClick;
            im = itemView.findViewById(R.id.im_item_info);
            // Quarter of the screen width, used as both sides of the cell; a 1080 px screen gives
            // 270 × 270 px.
            int width = im.getResources().getDisplayMetrics().widthPixels / 4;
            // Padding is twice the margin_my_paint dimension on every side and shrinks the image
            // inside that square.
            int pad = (int) im.getResources().getDimension(R.dimen.margin_my_paint) * 2;
            im.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            im.setPadding(pad, pad, pad, pad);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Layout position indexes arr, the same list the cell was bound from.
            emojiClick.onEmojItemClick(getLayoutPosition());
        }
    }

    public interface EmojiClick {
        void onEmojItemClick(int position);
    }

}
