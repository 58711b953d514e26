/*
 * Copies the device's SMS and MMS rows and contact names into ItemMessage and ItemThreadMessage
 * objects. readMessages is the one reader of both tables; threadMessage keeps each thread's newest
 * message from it, joins thread rows with canonical addresses to find a number, sorts by date and
 * then looks up the contact. MMS ids are shifted by MMS_ID on the way in and shifted back by
 * delContentMessage, so the two id spaces stay apart. readParts turns an MMS's parts into one body
 * and at most one media part.
 */
package com.elvelix.apple.os12.until;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Reads the device's SMS/MMS store (content://sms, content://mms, content://mms-sms) and the
 * contacts store through their public contract, for the local Realm copy.
 */
public class GetMessage {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri MMS = Uri.parse("content://mms");
    /**
     * simple=true gives one row per thread with recipient_ids, which ADDRESSES maps from canonical
     * id to address.
     */
    private static final Uri THREADS = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final Uri ADDRESSES = Uri.parse("content://mms-sms/canonical-addresses");
    // The store counts SMS and MMS ids apart. An MMS is kept as MMS_ID + its id, so one id never
    // stands for both and delContentMessage knows which one to delete.
    private static final long MMS_ID = 1L << 32;

    /**
     * The threads, newest first, each with its newest message. onlyNewest keeps only the thread
     * with the newest message.
     */
    public static ArrayList<ItemThreadMessage> threadMessage(Context context, boolean onlyNewest) {
        ContentResolver cr = context.getContentResolver();
        HashMap<Long, ItemMessage> newest = new HashMap<>();
        // Message data is not read here, and on equal dates the message read first stays, so an
        // SMS beats an MMS with the same date.
        for (ItemMessage m : readMessages(context, false)) {
            ItemMessage n = newest.get(m.getThreadId());
            if (n == null || m.getDate() > n.getDate()) {
                newest.put(m.getThreadId(), m);
            }
        }

        HashMap<String, String> addresses = new HashMap<>();
        Cursor c = cr.query(ADDRESSES, new String[]{"_id", "address"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                addresses.put(c.getString(0), c.getString(1));
            }
            c.close();
        }

        ArrayList<ItemThreadMessage> list = new ArrayList<>();
        c = cr.query(THREADS, new String[]{"_id", "recipient_ids", "read"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ItemMessage m = newest.get(c.getLong(0));
                if (m == null) {
                    continue; // a thread that holds no message yet
                }
                // A group thread is shown by its first recipient.
                String ids = c.getString(1) == null ? "" : c.getString(1).trim();
                // recipient_ids holds space-separated canonical ids; with no matching address the
                // number stays empty and setContact skips the lookup.
                String number = addresses.get(ids.split(" ")[0]);

                ItemThreadMessage thread = new ItemThreadMessage();
                thread.setThreadId(c.getLong(0));
                thread.setNumber(number == null ? "" : number);
                thread.setBody(m.getBody());
                thread.setDate(m.getDate());
                // The store's read flag is reduced to 0 or 1.
                thread.setRead(c.getInt(2) == 0 ? 0 : 1);
                // Only image or audio MMS count as attachments; SMS (typeMMS 0) and text-only MMS
                // (3) do not.
                thread.setHasAttach(m.getTypeMMS() == 1 || m.getTypeMMS() == 2 ? 1 : 0);
                list.add(thread);
            }
            c.close();
        }

        Collections.sort(list, new Comparator<ItemThreadMessage>() {
            @Override
            public int compare(ItemThreadMessage a, ItemThreadMessage b) {
                // Comparing b with a puts the newest date first.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        if (onlyNewest && list.size() > 1) {
            // Clearing the sublist trims the list in place to its first, newest thread.
            list.subList(1, list.size()).clear();
        }
        // Contacts are looked up after the trim, so onlyNewest costs one lookup.
        for (ItemThreadMessage thread : list) {
            setContact(cr, thread);
        }
        return list;
    }

    /**
     * Every SMS and MMS in the store. An MMS gives one message: its text part as the body and its
     * first image (else audio) part as dataMMS.
     */
    public static ArrayList<ItemMessage> contentMessage(Context context) {
        return readMessages(context, true);
    }

    public static void readAllThreadMessage(Context context, long threadId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("seen", 1);
        // Only rows still unread or unseen are touched, in both tables, and both flags are set
        // together.
        String where = "thread_id=? AND (read=0 OR seen=0)";
        String[] args = {String.valueOf(threadId)};
        context.getContentResolver().update(SMS, values, where, args);
        context.getContentResolver().update(MMS, values, where, args);
    }

    /**
     * Deletes one message, given its ItemMessage id (an SMS id, or MMS_ID + an MMS id).
     */
    public static void delContentMessage(Context context, long id) {
        Uri uri = id >= MMS_ID ? ContentUris.withAppendedId(MMS, id - MMS_ID) : ContentUris.withAppendedId(SMS, id);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Each table is read in date order, SMS first and then MMS, so the joined list is not sorted
     * overall. withData decides whether MMS media bytes are loaded.
     */
    private static ArrayList<ItemMessage> readMessages(Context context, boolean withData) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ItemMessage> list = new ArrayList<>();

        Cursor c = cr.query(SMS, new String[]{"_id", "thread_id", "body", "date", "type"}, null, null, "date ASC");
        if (c != null) {
            while (c.moveToNext()) {
                ItemMessage m = new ItemMessage();
                m.setId(c.getLong(0));
                m.setThreadId(c.getLong(1));
                setBody(m, c.getString(2));
                m.setDate(c.getLong(3));
                m.setType(c.getInt(4));
                list.add(m);
            }
            c.close();
        }

        // Only sent (128) and received (132) MMS; notifications and reports are not messages.
        c = cr.query(MMS, new String[]{"_id", "thread_id", "date", "msg_box"}, "m_type IN (128, 132)", null, "date ASC");
        if (c != null) {
            while (c.moveToNext()) {
                ItemMessage m = new ItemMessage();
                m.setId(MMS_ID + c.getLong(0));
                m.setThreadId(c.getLong(1));
                m.setDate(c.getLong(2) * 1000); // the store keeps MMS dates in seconds
                // msg_box uses the same 1..5 box numbers as the SMS type column, so both kinds
                // share one meaning of type.
                m.setType(c.getInt(3));
                readParts(cr, c.getLong(0), m, withData);
                list.add(m);
            }
            c.close();
        }
        return list;
    }

    private static void readParts(ContentResolver cr, long mmsId, ItemMessage m, boolean withData) {
        StringBuilder text = new StringBuilder();
        long media = -1;
        // typeMMS starts as text-only and is raised by media parts: an image always replaces
        // audio, but only the first image is kept, and audio is taken only while nothing else is.
        // Parts audio then image give 1 with the image; image then audio stay 1.
        int typeMMS = 3;
        Cursor c = cr.query(Uri.parse("content://mms/" + mmsId + "/part"), new String[]{"_id", "ct", "text"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String ct = c.getString(1) == null ? "" : c.getString(1);
                if (ct.equals("text/plain") && c.getString(2) != null) {
                    // Several text parts join in cursor order with no separator.
                    text.append(c.getString(2));
                } else if (ct.startsWith("image/") && typeMMS != 1) {
                    typeMMS = 1;
                    media = c.getLong(0);
                } else if (ct.startsWith("audio/") && typeMMS == 3) {
                    typeMMS = 2;
                    media = c.getLong(0);
                }
            }
            c.close();
        }
        // An MMS body goes through setBody too, so an effect code in its text is taken off.
        setBody(m, text.toString());
        m.setTypeMMS(typeMMS);
        // Without withData dataMMS stays null, so a thread listing reads no media bytes.
        if (withData && media != -1) {
            m.setDataMMS(readPart(cr, media));
        }
    }

    private static byte[] readPart(ContentResolver cr, long partId) {
        try {
            InputStream in = cr.openInputStream(Uri.parse("content://mms/part/" + partId));
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole part is read into memory in 8 KB chunks.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // A read failure gives null, the same as a missing stream.
            return null;
        }
    }

    /**
     * A trailing "@&x" effect code is taken off the body into typeMode.
     */
    private static void setBody(ItemMessage m, String body) {
        if (body == null) {
            body = "";
        }
        // Only the last three characters are checked, and bodies shorter than three keep mode 0; a
        // nonzero result from Untils.getTypeMode strips those characters, so a body ending in an
        // effect code loses that code.
        int mode = body.length() >= 3 ? Untils.getTypeMode(body.substring(body.length() - 3)) : 0;
        if (mode != 0) {
            body = body.substring(0, body.length() - 3);
        }
        m.setBody(body);
        m.setTypeMode(mode);
    }

    public static void setContact(ContentResolver cr, ItemThreadMessage thread) {
        String name = "";
        String photo = "";
        if (!thread.getNumber().isEmpty()) {
            // PhoneLookup's filter URI takes the encoded number; only the first matching contact
            // supplies name and photo.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(thread.getNumber()));
            try {
                Cursor c = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        name = c.getString(0) == null ? "" : c.getString(0);
                        photo = c.getString(1) == null ? "" : c.getString(1);
                    }
                    c.close();
                }
            } catch (SecurityException e) {
                // without the contacts permission the thread shows its number
            }
        }
        // Name and photo are set to empty strings when there is no number, no match or no contacts
        // permission.
        thread.setName(name);
        thread.setUriPhoto(photo);
    }
}
