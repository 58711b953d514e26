// Stand-in for io.realm:android-adapters' RealmRecyclerViewAdapter (see Realm.java): a
// RecyclerView adapter over a Realm collection that, with autoUpdate, tells the RecyclerView of the
// rows each change deleted, inserted and changed, and shows the rows as of the last change it told.
package io.realm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private final boolean autoUpdate;
    @Nullable
    private final OrderedRealmCollection<T> data;
    // The rows as the RecyclerView was last told of them, while listening; a commit shows only once
    // its ranges are told, so the RecyclerView never lays out rows it has not been told of.
    @Nullable
    private List<T> shown;
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> listener =
            new OrderedRealmCollectionChangeListener<RealmResults<T>>() {
                @Override
                public void onChange(RealmResults<T> results, OrderedCollectionChangeSet changeSet) {
                    shown = results.notifiedRows();
                    // Deletions from the last, so that the positions before them still hold.
                    OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                    for (int i = deletions.length - 1; i >= 0; i--) {
                        notifyItemRangeRemoved(deletions[i].startIndex, deletions[i].length);
                    }
                    for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                        notifyItemRangeInserted(range.startIndex, range.length);
                    }
                    for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                        notifyItemRangeChanged(range.startIndex, range.length);
                    }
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
            shown = ((RealmResults<T>) data).notifiedRows();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).removeChangeListener(listener);
            shown = null;
        }
    }

    @Override
    public int getItemCount() {
        List<T> rows = shown != null ? shown : data;
        return rows == null ? 0 : rows.size();
    }

    @Nullable
    public T getItem(int index) {
        List<T> rows = shown != null ? shown : data;
        if (rows == null || index < 0 || index >= rows.size()) return null;
        return rows.get(index);
    }
}
