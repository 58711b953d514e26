/*
 * Shows the device contacts in a searchable list and returns the tapped contact to the caller as
 * JSON. Contacts load on a background thread into the shared list. A handler message on the UI
 * thread then hands that list to the adapter's filter and refreshes the view. Typed search text
 * goes to the adapter's filter, and the cancel view just goes back.
 */
package com.elvelix.apple.os12;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.elvelix.apple.os12.adapter.AdapterContact;
import com.elvelix.apple.os12.custom.EdtSearch;
import com.elvelix.apple.os12.item.ItemContact;
import com.elvelix.apple.os12.until.Untils;

import java.util.ArrayList;

public class ActivityContact extends AppCompatActivity implements View.OnClickListener, EdtSearch.EDTSearch {

    private Handler handler;
    private ArrayList<ItemContact> arr;
    private AdapterContact contactAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message content is ignored: any message means the load thread has finished
                // filling arr.
                contactAdapter.setArrFilter(arr);
                contactAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // After the handler exists, since the loader thread started here posts to it.
        initView();
    }

    private void initView() {
        Untils.setBackground(this, this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        EdtSearch edtSearch = (EdtSearch) findViewById(R.id.edt_search);
        edtSearch.setDelay(200);
        edtSearch.setEdtSearch(this);

        arr = new ArrayList<>();
        // The adapter is built over arr, and the click callback indexes arr by pos, so both read
        // the same list.
        contactAdapter = new AdapterContact(arr, new AdapterContact.ContactResult() {
            @Override
            public void onItemContactClick(int pos) {
                Intent intent = new Intent();
                Gson gson = new Gson();
                // The tapped contact is serialised with Gson and returned under "data" with
                // RESULT_OK, and then the screen closes.
                String data = gson.toJson(arr.get(pos));
                intent.putExtra("data", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        RecyclerView rv_contact = (RecyclerView) findViewById(R.id.rv_contact);
        rv_contact.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_contact.setAdapter(contactAdapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading every contact runs off the UI thread, and the results show only once the
                // handler message arrives.
                arr.addAll(Untils.getAllContact(ActivityContact.this));
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The cancel view is the only view registered for clicks here, so any click means back.
        onBackPressed();
    }

    @Override
    public void searchResult(String search) {
        contactAdapter.filter(search);
    }
}
