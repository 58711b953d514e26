/*
 * Shows the device contacts in a vertical list and reports a tapped contact to whoever registered
 * a ContactResult. Each time the view is created, the list is cleared and refilled by
 * Untils.getAllContact on a background thread, which then sends a message to a handler built in
 * onCreate. That handler either shows the empty-state text or installs a fresh AdapterContact over
 * the list. The handler callback reads tvEmpty and rv, so it relies on onViewCreated having run
 * before the message arrives.
 */
package com.elvelix.apple.os12.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterContact;
import com.elvelix.apple.os12.item.ItemContact;
import com.elvelix.apple.os12.until.Untils;

import java.util.ArrayList;

public class FragmentContact extends Fragment {
    private ArrayList<ItemContact> arrContact;
    private RecyclerView rv;
    private TextView tvEmpty;
    private Handler handler;
    private ContactResult contactResult;

    public void setContactResult(ContactResult contactResult) {
        this.contactResult = contactResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrContact = new ArrayList<>();
        // Built in onCreate, which runs on the main thread, so this callback also runs there and
        // may touch views. The message's what value is never inspected, so any message triggers a
        // rebuild.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (arrContact.size() == 0)
                    tvEmpty.setVisibility(View.VISIBLE);
                else {
                    AdapterContact adapterContact = new AdapterContact(arrContact, new AdapterContact.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            // A tap becomes the contact's name and number joined by a colon inside
                            // parentheses, so name N and number 42 give "(N:42)". The result goes
                            // to contactResult, which must be set before the first tap.
                            String data = "(" + arrContact.get(pos).getName() + ":" + arrContact.get(pos).getNumber() + ")";
                            contactResult.contactResult(data);
                        }
                    });
                    rv.setAdapter(adapterContact);
                }
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = view.findViewById(R.id.tv_empty);
        rv = view.findViewById(R.id.rv_fragment);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Contacts are read off the main thread, and the handler message hands the finished list
        // back to the UI. A recreated view reads them again, so the old ones go first.
        arrContact.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrContact.addAll(Untils.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    public interface ContactResult {
        void contactResult(String data);
    }
}
