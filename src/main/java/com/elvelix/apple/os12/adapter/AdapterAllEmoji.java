/*
 * Shows a list of emoji sets, one row per ItemEmoji, with a Glide-loaded thumbnail, its name, and
 * a done or download icon chosen by isChoose. Each row view keeps a Holder in its tag, so a
 * recycled row skips the view lookups.
 */
package com.elvelix.apple.os12.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemEmoji;

import java.util.List;

public class AdapterAllEmoji extends ArrayAdapter<ItemEmoji> {

    public AdapterAllEmoji(@NonNull Context context, int resource, @NonNull List<ItemEmoji> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder;
        // Only a new row is inflated, and it always uses item_emoji_download; the layout id passed
        // to the constructor is not used here. Its Holder is cached in the view tag for later
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_emoji_download, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else holder = (Holder) convertView.getTag();
        ItemEmoji item = getItem(position);
        if (item != null) {
            Glide.with(getContext()).load(item.getImage_thumb_theme()).into(holder.imThumb);
            holder.tvName.setText(item.getName_emoji());

            // Both branches set the icon, so a recycled row never keeps the previous row's done or
            // download state.
            if (item.isChoose()) {
                holder.imDownload.setImageResource(R.drawable.ic_done);
            } else holder.imDownload.setImageResource(R.drawable.ic_download_emoji);
        }
        return convertView;
    }

    /**
     * Holds the three child views of one row, found once per inflated view.
     */
    private class Holder {
        ImageView imThumb;
        ImageView imDownload;
        TextView tvName;

        Holder(View v) {
            imThumb = v.findViewById(R.id.im_item_emoji);
            imDownload = v.findViewById(R.id.im_right);
            tvName = v.findViewById(R.id.tv_name);
        }
    }
}
