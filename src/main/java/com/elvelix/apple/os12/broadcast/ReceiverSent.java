package com.elvelix.apple.os12.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.until.GetMessage;

import io.realm.Realm;

/**
 * Brings the messages just sent (START_SMS, START_MMS and klinker's REFRESH and MMS_SENT) from the
 * system store into Realm, so they show in the conversation and in the thread list.
 */
public class ReceiverSent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        saveNewest(context);
    }

    /**
     * Copies the thread with the newest message, and its messages that Realm does not hold yet,
     * from the system store into Realm. A thread already in Realm is updated in place, so its
     * hidden flag and the screens holding it stay. Returns the newest message, or null.
     */
    static ItemMessage saveNewest(Context context) {
        ItemMessage newest = null;
        for (ItemThreadMessage thread : GetMessage.threadMessage(context, true)) {
            long threadId = thread.getThreadId();
            Realm realm = Realm.getDefaultInstance();
            for (ItemMessage message : GetMessage.contentMessage(context)) {
                if (message.getThreadId() == threadId) {
                    if (MessageHelper.getMessage(realm, threadId, message.getId()) == null) {
                        MessageHelper.putMessage(realm, message);
                    }
                    if (newest == null || message.getDate() >= newest.getDate()) {
                        newest = message;
                    }
                }
            }
            ItemThreadMessage old = ThreadHelper.getThreadMessage(realm, threadId);
            realm.beginTransaction();
            if (old == null) {
                realm.copyToRealm(thread);
            } else {
                old.setName(thread.getName());
                old.setNumber(thread.getNumber());
                old.setBody(thread.getBody());
                old.setDate(thread.getDate());
                old.setRead(thread.getRead());
                old.setHasAttach(thread.getHasAttach());
                old.setUriPhoto(thread.getUriPhoto());
            }
            realm.commitTransaction();
            realm.close();
        }
        return newest;
    }
}
