package com.elvelix.apple.os12.item;

import android.provider.Telephony;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Realm reads and writes of messages. Every write runs inside its own transaction.
 */
public class MessageHelper {

    private static final int TYPE_DRAFT = Telephony.Sms.MESSAGE_TYPE_DRAFT;

    public static ItemMessage getMessage(Realm realm, long threadId, long id) {
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).equalTo("id", id).findFirst();
    }

    /**
     * The thread's unsent draft (type 3), or null.
     */
    public static ItemMessage getMessageDraft(Realm realm, long threadId) {
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).equalTo("type", TYPE_DRAFT).findFirst();
    }

    /**
     * Deletes the stored message that matches this one: same thread, id, type, MMS type and date.
     */
    public static void delMessage(Realm realm, ItemMessage item) {
        realm.beginTransaction();
        realm.where(ItemMessage.class)
                .equalTo("threadId", item.getThreadId())
                .equalTo("id", item.getId())
                .equalTo("type", item.getType())
                .equalTo("typeMMS", item.getTypeMMS())
                .equalTo("date", item.getDate())
                .findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    public static void putMessage(Realm realm, ItemMessage item) {
        realm.beginTransaction();
        realm.copyToRealm(item);
        realm.commitTransaction();
    }

    /**
     * The thread's messages, oldest first, live, with drafts left out.
     */
    public static RealmResults<ItemMessage> getAllMessageWithThreadId(Realm realm, long threadId) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId).notEqualTo("type", TYPE_DRAFT)
                .sort("date", Sort.ASCENDING)
                .findAll();
    }

    /**
     * The thread's messages (drafts left out) dated at or after since, oldest first, live.
     */
    public static RealmResults<ItemMessage> getAllMessageToDay(Realm realm, long threadId, long since) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId).notEqualTo("type", TYPE_DRAFT)
                .greaterThanOrEqualTo("date", since)
                .sort("date", Sort.ASCENDING)
                .findAll();
    }
}
