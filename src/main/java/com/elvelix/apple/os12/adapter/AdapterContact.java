/*
 * RecyclerView adapter for a contact list that can be narrowed by a search string. arrContact is
 * the caller's own list and is what the adapter shows. filter rewrites it in place from arrFilter,
 * a separate full copy. A tapped row reports its position through ContactResult, so the caller
 * should index its same list, which then holds the filtered contacts.
 */
package com.elvelix.apple.os12.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemContact;

import java.util.ArrayList;

public class AdapterContact extends RecyclerView.Adapter<AdapterContact.ContactHolder> {

    /**
     * The caller's list object itself, so filter changes its contents as the caller sees them.
     */
    private ArrayList<ItemContact> arrContact;
    /**
     * Full set of contacts, copied at construction and replaced by setArrFilter, and the source
     * filter reads from.
     */
    private ArrayList<ItemContact> arrFilter;
    private ContactResult contactResult;

    public AdapterContact(ArrayList<ItemContact> arrContact, ContactResult contactResult) {
        this.arrContact = arrContact;
        arrFilter = new ArrayList<>(arrContact);
        this.contactResult = contactResult;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_contact, parent, false), contactResult);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        holder.tvName.setText(arrContact.get(position).getName());
        holder.tvNum.setText(arrContact.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return arrContact.size();
    }

    class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;
        TextView tvNum;
        ContactResult contactResult;

        ContactHolder(View itemView, ContactResult contactResult) {
            super(itemView);
            this.contactResult = contactResult;
            tvName = itemView.findViewById(R.id.tv_name_contact);
            tvNum = itemView.findViewById(R.id.tv_num_contact);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Layout position indexes the filtered arrContact, not the full set.
            contactResult.onItemContactClick(getLayoutPosition());
        }
    }

    public interface ContactResult {
        void onItemContactClick(int position);
    }

    /**
     * Rebuilds the shown list from the full set. An empty string restores every contact. Otherwise
     * the match is a case-insensitive substring test on number or name, so "an" matches a contact
     * named "Anna".
     */
    public void filter(String s) {
        arrContact.clear();
        if (s.isEmpty())
            arrContact.addAll(arrFilter);
        else {
            s = s.toLowerCase();
            for (ItemContact contact : arrFilter) {
                if (contact.getNumber().toLowerCase().contains(s) || contact.getName().toLowerCase().contains(s)) {
                    arrContact.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the full set without refreshing the shown rows. The change appears only on the next
     * filter call.
     */
    public void setArrFilter(ArrayList<ItemContact> contacts) {
        arrFilter.clear();
        arrFilter.addAll(contacts);
    }
}
