// Stand-in for io.realm:android-adapters' RealmRecyclerViewAdapter (see Realm.java): a
// RecyclerView adapter over a Realm collection that, with autoUpdate, redraws on each change.
package io.realm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private final boolean autoUpdate;
    @Nullable
    private final OrderedRealmCollection<T> data;
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> listener =
            new OrderedRealmCollectionChangeListener<RealmResults<T>>() {
                @Override
                public void onChange(RealmResults<T> results, OrderedCollectionChangeSet changeSet) {
                    notifyDataSetChanged();
                }
            };

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).removeChangeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Nullable
    public T getItem(int index) {
        if (data == null || index < 0 || index >= data.size()) return null;
        return data.get(index);
    }
}
