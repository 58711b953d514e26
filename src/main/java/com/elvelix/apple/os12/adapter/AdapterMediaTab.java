/*
 * Shows store images in a RecyclerView and reports taps back by list position. The caller owns
 * arrStore and the StoreOnClick listener, and each holder keeps that listener and forwards clicks
 * on its image. The caller decides which item is chosen, and the highlight changes only when a row
 * is bound again.
 */
package com.elvelix.apple.os12.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemStore;

import java.util.ArrayList;

public class AdapterMediaTab extends RecyclerView.Adapter<AdapterMediaTab.Holder> {

    private ArrayList<ItemStore> arrStore;
    private StoreOnClick storeOnClick;

    public AdapterMediaTab(ArrayList<ItemStore> arrStore, StoreOnClick storeOnClick) {
        this.arrStore = arrStore;
        this.storeOnClick = storeOnClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store, viewGroup, false), storeOnClick);
    }

    /**
     * The chosen item gets the highlight drawable, and every other item gets an explicit
     * transparent background. Without the else branch, a recycled holder would keep the highlight
     * from the item it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        holder.im.setImageResource(arrStore.get(i).getImage());
        if (arrStore.get(i).isChoose()) {
            holder.im.setBackgroundResource(R.drawable.bg_choose_item_store);
        } else holder.im.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return arrStore.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        StoreOnClick storeOnClick;
        ImageView im;

        Holder(View v, StoreOnClick storeOnClick) {
            super(v);
            this.storeOnClick = storeOnClick;
            im = v.findViewById(R.id.im_store);
            im.setOnClickListener(this);
        }

        /**
         * getLayoutPosition gives the row as it is currently laid out, which can differ from the
         * adapter position just after a data change.
         */
        @Override
        public void onClick(View v) {
            storeOnClick.onItemStoreClick(getLayoutPosition());
        }
    }

    public interface StoreOnClick {
        void onItemStoreClick(int i);
    }
}
