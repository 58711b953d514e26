package com.elvelix.apple.os12;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.android.providers.contacts.ContactsStore;
import com.android.providers.telephony.TelephonyStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Registers the stand-ins for the device's SMS/MMS and contacts stores (stubs/com/android/providers)
 * and fills them through their public URIs.
 */
public class HostStores {

    static void install() {
        Robolectric.buildContentProvider(TelephonyStore.class).create("sms;mms;mms-sms");
        Robolectric.buildContentProvider(ContactsStore.class).create(ContactsContract.AUTHORITY);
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
