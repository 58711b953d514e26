// Stand-in for the device's contacts store (the system contacts provider), for runs and tests under
// Robolectric, which has none. One SQLite table of contacts (a name, one number, a photo URI) answers
// the authority com.android.contacts: phones (ContactsContract.CommonDataKinds.Phone), phone lookup
// and contacts. The tests' HostStores registers it and fills it through an insert on Phone.CONTENT_URI.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsStore extends ContentProvider {
    private static final int PHONES = 1, PHONE_ID = 2, LOOKUP = 3, CONTACTS = 4, CONTACT_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
    }

    // data1 is Phone.NUMBER; each contact has one number, so a phone row shares the contact's _id
    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT, photo_uri TEXT)",
            "CREATE VIEW phones AS SELECT _id, _id AS contact_id, _id AS raw_contact_id, display_name, data1,"
                    + " 2 AS data2, photo_uri, photo_uri AS photo_thumb_uri, 1 AS has_phone_number,"
                    + " CAST(_id AS TEXT) AS lookup, 'vnd.android.cursor.item/phone_v2' AS mimetype FROM contacts",
            "CREATE VIEW phone_lookup AS SELECT _id, _id AS contact_id, display_name, data1 AS number,"
                    + " data1 AS normalized_number, 2 AS type, photo_uri, photo_uri AS photo_thumb_uri,"
                    + " CAST(_id AS TEXT) AS lookup FROM contacts",
            "CREATE VIEW contacts_view AS SELECT _id, display_name, photo_uri, photo_uri AS photo_thumb_uri,"
                    + " 1 AS has_phone_number, CAST(_id AS TEXT) AS lookup FROM contacts"
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The views fix data2 at 2 (Phone.TYPE_MOBILE) and has_phone_number at 1 for every
                // contact, so each number reads as mobile and each contact as having one, whereas
                // the system contacts provider stores each number's own type.
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        String where = null;
        String[] args = new String[0];
        switch (MATCHER.match(uri)) {
            case PHONES:
                table = "phones";
                break;
            case PHONE_ID:
                table = "phones";
                where = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
                break;
            case CONTACTS:
                table = "contacts_view";
                break;
            case CONTACT_ID:
                table = "contacts_view";
                where = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
                break;
            case LOOKUP:
                // the contacts whose number matches, written in any form
                table = "phone_lookup";
                ArrayList<String> ids = new ArrayList<>();
                Cursor c = db.query("contacts", new String[]{"_id", "data1"}, null, null, null, null, null);
                while (c.moveToNext()) {
                    if (c.getString(1) != null && PhoneNumberUtils.compare(uri.getLastPathSegment(), c.getString(1))) {
                        ids.add(c.getString(0));
                    }
                }
                c.close();
                where = "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
                args = ids.toArray(new String[0]);
                break;
            default:
                return null;
        }
        Cursor c = db.query(table, projection, DatabaseUtils.concatenateWhere(selection, where),
                DatabaseUtils.appendSelectionArgs(selectionArgs, args), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Takes display_name, data1 (Phone.NUMBER) and photo_uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // A phone insert here makes a whole contact from name, number and photo alone, and
        // contacts accepts inserts too; the system contacts provider needs a raw_contact_id for
        // each data row and creates contacts only by aggregation, refusing inserts on
        // Contacts.CONTENT_URI.
        if (match != PHONES && match != CONTACTS) {
            return null;
        }
        ContentValues v = new ContentValues();
        v.put("display_name", values.getAsString("display_name"));
        v.put("data1", values.getAsString("data1"));
        v.put("photo_uri", values.getAsString("photo_uri"));
        long id = helper.getWritableDatabase().insert("contacts", null, v);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = idOf(uri);
        if (id == null) {
            return 0;
        }
        int n = helper.getWritableDatabase().update("contacts", values, where(selection, id), args(selectionArgs, id));
        if (n > 0) {
            changed(uri);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = idOf(uri);
        if (id == null) {
            return 0;
        }
        int n = helper.getWritableDatabase().delete("contacts", where(selection, id), args(selectionArgs, id));
        if (n > 0) {
            changed(uri);
        }
        return n;
    }

    /** "" for a whole table (phones or contacts), the row's id for one row, null otherwise. */
    private static String idOf(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PHONES:
            case CONTACTS:
                return "";
            case PHONE_ID:
            case CONTACT_ID:
                return uri.getLastPathSegment();
        }
        return null;
    }

    private static String where(String selection, String id) {
        return id.isEmpty() ? selection : DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] args(String[] selectionArgs, String id) {
        return id.isEmpty() ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, unlike the system contacts provider, which returns MIME
        // types such as vnd.android.cursor.dir/phone_v2 for phones.
        return null;
    }

    // ServiceMessage watches Contacts.CONTENT_URI
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
