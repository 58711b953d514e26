package com.elvelix.apple.os12.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.until.GetMessage;

import io.realm.Realm;

/**
 * Watches the contacts store: when contacts change, every thread in Realm takes its contact's
 * name and photo again.
 */
public class ContentObserverMessage extends ContentObserver {

    private Context context;

    public ContentObserverMessage(Context context) {
        super(new Handler());
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ItemThreadMessage thread : realm.where(ItemThreadMessage.class).findAll()) {
            GetMessage.setContact(context.getContentResolver(), thread);
        }
        realm.commitTransaction();
        realm.close();
    }
}
