/*
 * Image-picker grid in which position 0 shows a camera icon and position 1 a folder icon, while
 * each later position loads its arrImage string through Glide. getItemViewType returns the
 * position itself. onCreateViewHolder builds FirstHolder, which has larger margins and a selector
 * background, for 0 and 1, and ImageHolder for all others. Every tap reports its position through
 * ImageClick, so the caller tells the two tiles from photos by index.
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

public class AdapterImage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> arrImage;
    private ImageClick imageClick;

    public AdapterImage(ArrayList<String> arrImage, ImageClick imageClick) {
        this.arrImage = arrImage;
        this.imageClick = imageClick;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 0 and 1 are the two fixed tiles; every other type is an image cell.
        if (viewType == 0 || viewType == 1)
            return new FirstHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false), imageClick);
        else
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false), imageClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The strings at positions 0 and 1 are never read, but they count toward getItemCount, so
        // the two tiles appear only if arrImage has entries there.
        if (holder.getItemViewType() == 0) ((FirstHolder) holder).im.setImageResource(R.drawable.ic_big_camera);
        else if (holder.getItemViewType() == 1) ((FirstHolder) holder).im.setImageResource(R.drawable.ic_folder);
        else {
            ImageHolder imageHolder = (ImageHolder) holder;
            Glide.with(imageHolder.im.getContext()).load(arrImage.get(position)).into(imageHolder.im);
        }

    }

    @Override
    public int getItemCount() {
        return arrImage.size();
    }

    // Positions 0 and 1 are the camera and folder tiles
    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a pooled holder can only be reused for the same
        // position, so a new holder is created for each newly shown position.
        return position;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView im;
        ImageClick imageClick;

        Holder(View itemView, ImageClick imageClick) {
            super(itemView);
            this.imageClick = imageClick;
            im = itemView.findViewById(R.id.im_item_image);
            im.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Layout position 0 is the camera tile, 1 the folder tile, and higher positions index
            // arrImage.
            imageClick.onItemClick(getLayoutPosition());
        }
    }

    class FirstHolder extends Holder {

        FirstHolder(View itemView, ImageClick imageClick) {
            super(itemView, imageClick);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int side = (int) itemView.getContext().getResources().getDimension(R.dimen.margin_end_message);
            // Top and bottom margins are two-thirds of the side margin, truncated; a side of 30 px
            // gives 20 px.
            int top = side * 2 / 3;
            layoutParams.setMargins(side, top, side, top);
            im.setLayoutParams(layoutParams);
            im.setBackgroundResource(R.drawable.sel_item_firt_image);

        }
    }

    class ImageHolder extends Holder {

        ImageHolder(View itemView, ImageClick imageClick) {
            super(itemView, imageClick);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // One-sixteenth of the same dimension, truncated to whole pixels; 32 px gives 2 px on
            // each side.
            int margin = (int) (itemView.getContext().getResources().getDimension(R.dimen.margin_end_message) / 16);
            layoutParams.setMargins(margin, margin, margin, margin);
            im.setLayoutParams(layoutParams);

        }
    }

    public interface ImageClick {
        void onItemClick(int i);
    }

}
