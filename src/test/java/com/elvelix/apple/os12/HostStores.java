package com.elvelix.apple.os12;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.providers.contacts.ContactsStore;
import com.android.providers.telephony.TelephonyStore;

import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.media.MediaControler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;

import io.realm.Realm;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the stand-ins for the device's SMS/MMS and contacts stores (stubs/com/android/providers)
 * and fills them through their public URIs.
 */
public class HostStores {

    /**
     * Registers the stores, makes this app the default SMS app, and empties the Realm store and the
     * radio's record, which outlive a test.
     */
    static void install() {
        Robolectric.buildContentProvider(TelephonyStore.class).create("sms;mms;mms-sms");
        Robolectric.buildContentProvider(ContactsStore.class).create(ContactsContract.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The radio's shadow keeps what it last sent from one test to the next.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ItemThreadMessage.class).findAll().deleteAllFromRealm();
        realm.where(ItemMessage.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Starts the app as the launcher does: MainActivity hands off to ActivitySyncMessage on the
     * first launch, whose worker copies the stores into Realm and starts MainActivity again.
     */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        return launch(null);
    }

    /** Starts the app with the given launch intent. */
    static ActivityController<MainActivity> launch(Intent start) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (ActivitySyncMessage.class.getName().equals(next.getComponent().getClassName())) {
            activity = Robolectric.buildActivity(ActivitySyncMessage.class, next).setup().get();
            next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Waits for the send threads, whose last message comes 200 ms after a send, so that it runs in
     * the test that sent and not on the main looper while the next test sets up.
     */
    static void endSends() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(MediaControler.class.getName())) {
                    t.getKey().join(30_000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS of the given type (1 inbox, 2 sent, ...), date in millis; returns its id. */
    static long sms(String address, String body, long date, int type, boolean read) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        v.put("read", read ? 1 : 0);
        v.put("seen", read ? 1 : 0);
        return ContentUris.parseId(resolver().insert(Telephony.Sms.CONTENT_URI, v));
    }

    /** An MMS (msgBox 1 received, 2 sent) with a text part and a PNG part, either may be null; returns its store id. */
    static long mms(String address, String text, byte[] png, long date, int msgBox) throws IOException {
        ContentResolver cr = resolver();
        ContentValues v = new ContentValues();
        v.put("thread_id", Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), address));
        v.put("date", date / 1000);
        v.put("msg_box", msgBox);
        v.put("m_type", msgBox == 1 ? 132 : 128);
        long id = ContentUris.parseId(cr.insert(Telephony.Mms.CONTENT_URI, v));
        Uri parts = Uri.parse("content://mms/" + id + "/part");
        if (text != null) {
            v = new ContentValues();
            v.put("ct", "text/plain");
            v.put("text", text);
            cr.insert(parts, v);
        }
        if (png != null) {
            v = new ContentValues();
            v.put("ct", "image/png");
            try (OutputStream out = cr.openOutputStream(cr.insert(parts, v))) {
                out.write(png);
            }
        }
        v = new ContentValues();
        v.put("address", address);
        v.put("type", msgBox == 1 ? 137 : 151);
        cr.insert(Uri.parse("content://mms/" + id + "/addr"), v);
        return id;
    }

    static void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
