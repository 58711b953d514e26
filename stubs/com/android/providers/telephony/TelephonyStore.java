// Stand-in for the device's SMS/MMS store (the system telephony provider), for runs and tests under
// Robolectric, which has none. One SQLite database answers the authorities sms, mms and mms-sms with
// the URIs and columns that GetMessage, FragmentThread and klinker's sending use. The tests'
// HostStores registers it; the app's manifest does not name it.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * No caller is checked on any read or write here, whereas the system telephony provider ignores
 * SMS and MMS writes from apps that do not hold the WRITE_SMS app op, in practice every app but
 * the default SMS app.
 */
public class TelephonyStore extends ContentProvider {
    private static final int SMS = 1, SMS_BOX = 2, SMS_ID = 3, MMS = 4, MMS_BOX = 5, MMS_ID = 6,
            MMS_PARTS = 7, PARTS = 8, PART_ID = 9, MMS_ADDR = 10, CONVERSATIONS = 11,
            CONVERSATION = 12, THREAD_ID = 13, ADDRESSES = 14, ADDRESS_ID = 15;
    // index = the type (sms) or msg_box (mms) a folder stands for
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "*", SMS_BOX);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "part", PARTS);
        MATCHER.addURI("mms", "*", MMS_BOX);
        MATCHER.addURI("mms", "part/#", PART_ID);
        MATCHER.addURI("mms", "#/part", MMS_PARTS);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("mms-sms", "conversations/#", CONVERSATION);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", ADDRESSES);
        MATCHER.addURI("mms-sms", "canonical-address/#", ADDRESS_ID);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                    + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                    + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                    + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                    + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER,"
                    + " read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER,"
                    + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT, text_only INTEGER DEFAULT 0)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)",
            // both kinds of message of a thread, MMS dates in millis like SMS
            "CREATE VIEW messages AS SELECT _id, thread_id, body, date, read, type, 'sms' AS transport_type FROM sms"
                    + " UNION ALL SELECT _id, thread_id, sub, date * 1000, read, msg_box, 'mms' FROM pdu"
    };
    // keeps each thread's summary in step with its messages, as the real store's triggers do
    private static final String UPDATE_THREADS = "UPDATE threads SET"
            + " message_count = (SELECT COUNT(*) FROM messages m WHERE m.thread_id = threads._id),"
            + " date = IFNULL((SELECT MAX(date) FROM messages m WHERE m.thread_id = threads._id), date),"
            + " snippet = (SELECT body FROM messages m WHERE m.thread_id = threads._id ORDER BY date DESC LIMIT 1),"
            + " read = NOT EXISTS (SELECT 1 FROM messages m WHERE m.thread_id = threads._id AND m.read = 0)";

    private SQLiteOpenHelper helper;
    private final HashMap<String, Set<String>> columns = new HashMap<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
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

    /** The table, condition and arguments a URI stands for; null when it names none. */
    private static Object[] target(int match, Uri uri) {
        List<String> s = uri.getPathSegments();
        switch (match) {
            case SMS:
                return new Object[]{"sms", null, new String[0]};
            case SMS_BOX:
                int type = SMS_BOXES.indexOf(s.get(0));
                return type < 1 ? null : new Object[]{"sms", "type=?", new String[]{String.valueOf(type)}};
            case SMS_ID:
                return new Object[]{"sms", "_id=?", new String[]{s.get(0)}};
            case MMS:
                return new Object[]{"pdu", null, new String[0]};
            case MMS_BOX:
                int box = MMS_BOXES.indexOf(s.get(0));
                return box < 1 ? null : new Object[]{"pdu", "msg_box=?", new String[]{String.valueOf(box)}};
            case MMS_ID:
                return new Object[]{"pdu", "_id=?", new String[]{s.get(0)}};
            case MMS_PARTS:
                return new Object[]{"part", "mid=?", new String[]{s.get(0)}};
            case PARTS:
                return new Object[]{"part", null, new String[0]};
            case PART_ID:
                return new Object[]{"part", "_id=?", new String[]{s.get(1)}};
            case MMS_ADDR:
                return new Object[]{"addr", "msg_id=?", new String[]{s.get(0)}};
            case CONVERSATIONS:
                return new Object[]{"threads", null, new String[0]};
            case CONVERSATION:
                // Rows of conversations/# come from the messages view with only _id, thread_id,
                // body, date, read, type and transport_type. An MMS puts its subject in body and
                // its msg_box in type. The system provider's union instead keeps msg_box, sub and
                // many other columns apart.
                return new Object[]{"messages", "thread_id=?", new String[]{s.get(1)}};
            case ADDRESSES:
                return new Object[]{"canonical_addresses", null, new String[0]};
            case ADDRESS_ID:
                return new Object[]{"canonical_addresses", "_id=?", new String[]{s.get(1)}};
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        if (match == THREAD_ID) {
            // Telephony.Threads.getOrCreateThreadId and klinker ask here for a thread's _id
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{threadId(db, uri.getQueryParameters("recipient"))});
            return c;
        }
        Object[] t = target(match, uri);
        if (t == null) {
            return null;
        }
        if (sortOrder == null && match == CONVERSATIONS) {
            sortOrder = "date DESC";
        }
        Cursor c = db.query((String) t[0], projection, DatabaseUtils.concatenateWhere(selection, (String) t[1]),
                DatabaseUtils.appendSelectionArgs(selectionArgs, (String[]) t[2]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Object[] t = target(match, uri);
        if (t == null) {
            return null;
        }
        values = values == null ? new ContentValues() : new ContentValues(values);
        String base;
        switch (match) {
            case SMS:
            case SMS_BOX:
                int type = match == SMS_BOX ? SMS_BOXES.indexOf(uri.getPathSegments().get(0))
                        : values.containsKey("type") ? values.getAsInteger("type") : 1;
                values.put("type", type);
                Long thread = values.getAsLong("thread_id");
                if (thread == null || thread <= 0) {
                    values.put("thread_id", threadId(db, Collections.singletonList(values.getAsString("address"))));
                }
                defaults(values, "date", System.currentTimeMillis(), type == 1);
                base = "content://sms/";
                break;
            case MMS:
            case MMS_BOX:
                int box = match == MMS_BOX ? MMS_BOXES.indexOf(uri.getPathSegments().get(0))
                        : values.containsKey("msg_box") ? values.getAsInteger("msg_box") : 1;
                values.put("msg_box", box);
                defaults(values, "date", System.currentTimeMillis() / 1000, box == 1);
                base = "content://mms/";
                break;
            case MMS_PARTS:
                values.put("mid", uri.getPathSegments().get(0));
                base = "content://mms/part/";
                break;
            case MMS_ADDR:
                values.put("msg_id", uri.getPathSegments().get(0));
                base = "content://mms/" + uri.getPathSegments().get(0) + "/addr/";
                break;
            default:
                return null;
        }
        long id = db.insert((String) t[0], null, known(db, (String) t[0], values));
        if (id == -1) {
            return null;
        }
        String ct = values.getAsString("ct");
        if (match == MMS_PARTS && values.get("_data") == null && !"text/plain".equals(ct) && !"application/smil".equals(ct)) {
            // media parts keep their bytes in a file, written through openFile
            File dir = new File(getContext().getFilesDir(), "parts");
            dir.mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", new File(dir, "PART_" + id).getPath());
            db.update("part", data, "_id=?", new String[]{String.valueOf(id)});
        }
        changed(db, uri);
        return Uri.parse(base + id);
    }

    /** A new message's date and, for received ones, unread and unseen; sent ones count as read. */
    private static void defaults(ContentValues values, String date, long now, boolean received) {
        if (!values.containsKey(date)) {
            values.put(date, now);
        }
        if (!values.containsKey("read")) {
            values.put("read", received ? 0 : 1);
        }
        if (!values.containsKey("seen")) {
            values.put("seen", received ? 0 : 1);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Object[] t = target(match, uri);
        // An update on conversations/# changes nothing and gives 0 here, unlike the system
        // provider, which applies the values to every SMS and MMS of that thread, as when marking
        // a thread read.
        if (t == null || match == CONVERSATION || values == null) {
            return 0;
        }
        ContentValues v = known(db, (String) t[0], new ContentValues(values));
        if (v.size() == 0) {
            return 0;
        }
        int n = db.update((String) t[0], v, DatabaseUtils.concatenateWhere(selection, (String) t[1]),
                DatabaseUtils.appendSelectionArgs(selectionArgs, (String[]) t[2]));
        if (n > 0) {
            changed(db, uri);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Object[] t = target(match, uri);
        if (t == null) {
            return 0;
        }
        String where = DatabaseUtils.concatenateWhere(selection, (String) t[1]);
        String[] args = DatabaseUtils.appendSelectionArgs(selectionArgs, (String[]) t[2]);
        int n;
        switch (match) {
            case SMS:
            case SMS_BOX:
            case SMS_ID:
                n = db.delete("sms", where, args);
                break;
            case MMS:
            case MMS_BOX:
            case MMS_ID:
                n = deleteMms(db, where, args);
                break;
            case MMS_PARTS:
            case PARTS:
            case PART_ID:
                n = deleteParts(db, where, args);
                break;
            case CONVERSATION:
                // a whole thread: its SMS, its MMS and the thread itself
                String[] thread = (String[]) t[2];
                n = db.delete("sms", "thread_id=?", thread) + deleteMms(db, "thread_id=?", thread);
                db.delete("threads", "_id=?", thread);
                break;
            default:
                return 0;
        }
        // a thread left without messages goes, as in the real store
        db.execSQL(UPDATE_THREADS);
        db.delete("threads", "message_count=0", null);
        changed(db, uri);
        return n;
    }

    private int deleteMms(SQLiteDatabase db, String where, String[] args) {
        Cursor c = db.query("pdu", new String[]{"_id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            String[] id = {c.getString(0)};
            deleteParts(db, "mid=?", id);
            db.delete("addr", "msg_id=?", id);
        }
        c.close();
        return db.delete("pdu", where, args);
    }

    private int deleteParts(SQLiteDatabase db, String where, String[] args) {
        Cursor c = db.query("part", new String[]{"_data"}, where, args, null, null, null);
        while (c.moveToNext()) {
            if (c.getString(0) != null) {
                new File(c.getString(0)).delete();
            }
        }
        c.close();
        return db.delete("part", where, args);
    }

    /** A media part's bytes, read or written through its file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (MATCHER.match(uri) == PART_ID) {
            Cursor c = helper.getReadableDatabase().query("part", new String[]{"_data"}, "_id=?",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, unlike the system telephony provider, which returns
        // MIME types such as vnd.android.cursor.dir/sms.
        return null;
    }

    /**
     * The thread of these recipients, made when new. Each address gets one canonical id; phone
     * numbers written differently still meet.
     */
    private long threadId(SQLiteDatabase db, List<String> recipients) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String address : recipients) {
            long id = -1;
            Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
            while (id == -1 && c.moveToNext()) {
                String known = c.getString(1);
                if (TextUtils.equals(address, known) || (address != null && known != null && !address.contains("@")
                        && PhoneNumberUtils.compare(address, known))) {
                    id = c.getLong(0);
                }
            }
            c.close();
            if (id == -1) {
                ContentValues v = new ContentValues();
                v.put("address", address);
                id = db.insert("canonical_addresses", null, v);
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        String key = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{key}, null, null, null);
        long thread = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        if (thread == -1) {
            ContentValues v = new ContentValues();
            v.put("recipient_ids", key);
            v.put("date", System.currentTimeMillis());
            thread = db.insert("threads", null, v);
        }
        return thread;
    }

    /** Drops the values this table has no column for, as klinker's MMS saving writes many. */
    private ContentValues known(SQLiteDatabase db, String table, ContentValues values) {
        Set<String> names = columns.get(table);
        if (names == null) {
            names = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
            c.close();
            columns.put(table, names);
        }
        for (String key : new ArrayList<>(values.keySet())) {
            if (!names.contains(key)) {
                values.remove(key);
            }
        }
        return values;
    }

    private void changed(SQLiteDatabase db, Uri uri) {
        db.execSQL(UPDATE_THREADS);
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
