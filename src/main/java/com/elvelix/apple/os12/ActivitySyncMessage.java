/*
 * Rebuilds the local message store from the device's messages while a spinner turns. A worker
 * thread opens its own Realm, deletes every ItemThreadMessage and ItemMessage, and copies in the
 * threads and messages that GetMessage returns, all in one transaction. It then signals the
 * handler, which clears the sync flag through ShareMessage, opens MainActivity with the incoming
 * intent's extras, and finishes.
 */
package com.elvelix.apple.os12;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.until.GetMessage;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ActivitySyncMessage extends AppCompatActivity {
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        ImageView im = findViewById(R.id.im_load);
        im.startAnimation(Untils.rotateAnimation(2000));

        // Created on the main thread, so handleMessage runs there and can start activities. The
        // message's content is never examined.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new ShareMessage(ActivitySyncMessage.this).putSync(false);
                // Copies the launching intent, extras included, and only changes its target to
                // MainActivity.
                startActivity(new Intent(getIntent()).setClass(ActivitySyncMessage.this, MainActivity.class));
                finish();
                return true;
            }
        });

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A Realm instance is bound to the thread that opened it, so the worker opens and
                // closes its own.
                Realm mRealm = Realm.getDefaultInstance();
                // deleting managed objects requires an open write transaction
                mRealm.beginTransaction();
                RealmResults<ItemThreadMessage> threadResults = mRealm.where(ItemThreadMessage.class).findAll();

                if (threadResults != null) {
                    threadResults.deleteAllFromRealm();
                }

                RealmResults<ItemMessage> messageResults = mRealm.where(ItemMessage.class).findAll();
                if (messageResults != null) {
                    messageResults.deleteAllFromRealm();
                }

                // Reading happens while the transaction is open, so the deletions and the inserts
                // are committed together in one step.
                ArrayList<ItemThreadMessage> itemThreadMessages = GetMessage.threadMessage(ActivitySyncMessage.this, false);
                ArrayList<ItemMessage> itemMessages = GetMessage.contentMessage(ActivitySyncMessage.this);

                if (itemThreadMessages != null && itemThreadMessages.size() > 0) {
                    for (ItemThreadMessage m : itemThreadMessages) {
                        mRealm.copyToRealm(m);
                    }
                }

                if (itemMessages != null && itemMessages.size() > 0) {
                    for (ItemMessage m : itemMessages) {
                        mRealm.copyToRealm(m);
                    }
                }
                mRealm.commitTransaction();
                mRealm.close();
                // Sent only after the commit and close, so MainActivity starts with the rebuilt
                // data already in place.
                handler.sendEmptyMessage(1);
            }
        });

        t.start();
    }
}
