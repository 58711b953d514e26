package com.elvelix.apple.os12.item;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Realm reads and writes of threads. Every write runs inside its own transaction.
 */
public class ThreadHelper {

    public static ItemThreadMessage getThreadMessage(Realm realm, long threadId) {
        return realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
    }

    public static void readThread(Realm realm, ItemThreadMessage thread) {
        realm.beginTransaction();
        thread.setRead(1);
        realm.commitTransaction();
    }

    /**
     * Flips the hidden (muted) flag.
     */
    public static void hideAndShow(Realm realm, ItemThreadMessage thread) {
        realm.beginTransaction();
        thread.setHide(!thread.getHide());
        realm.commitTransaction();
    }

    /**
     * Deletes the thread and all its messages.
     */
    public static void delThread(Realm realm, ItemThreadMessage thread) {
        if (thread == null) return;
        long threadId = thread.getThreadId();
        realm.beginTransaction();
        delete(realm, threadId);
        realm.commitTransaction();
    }

    /**
     * Deletes the chosen threads of the shown list and all their messages. The ids are read
     * before anything is deleted, since the live list shrinks as threads go.
     */
    public static void delThread(Realm realm, RealmResults<ItemThreadMessage> results, ArrayList<Long> threadIds) {
        ArrayList<Long> ids = new ArrayList<>();
        for (ItemThreadMessage thread : results) {
            if (threadIds.contains(thread.getThreadId())) ids.add(thread.getThreadId());
        }
        realm.beginTransaction();
        for (long threadId : ids) {
            delete(realm, threadId);
        }
        realm.commitTransaction();
    }

    private static void delete(Realm realm, long threadId) {
        realm.where(ItemMessage.class).equalTo("threadId", threadId).findAll().deleteAllFromRealm();
        realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findAll().deleteAllFromRealm();
    }
}
