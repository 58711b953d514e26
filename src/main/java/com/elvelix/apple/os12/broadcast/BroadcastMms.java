/*
 * Handles an incoming SMS or MMS. For an SMS, the message is first written into the system inbox.
 * ReceiverSent.saveNewest then copies the newest message and its thread into Realm. If the thread
 * is in Realm, notify posts a notification whose channel and defaults follow the sound and vibrate
 * settings and the thread's hidden flag. Finally ServiceMessage is started with the message and
 * thread ids.
 */
package com.elvelix.apple.os12.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import com.elvelix.apple.os12.MainActivity;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.service.ServiceMessage;
import com.elvelix.apple.os12.until.ShareMessage;

import io.realm.Realm;

/**
 * Incoming messages: SMS_DELIVER (declared in the manifest; a default SMS app stores the SMS
 * itself) and MMS_RECEIVER (registered by ServiceMessage). The new message and its thread go
 * into Realm, a notification is posted with the thread id as its id, and ServiceMessage shows
 * the popup.
 */
public class BroadcastMms extends BroadcastReceiver {

    /**
     * This is the base of the channel ids; the suffixes give message, message_sound,
     * message_vibrate and message_sound_vibrate.
     */
    private static final String CHANNEL = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the SMS action is inserted here; any other action, such as the MMS one, skips the
        // insert and goes straight to saveNewest.
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (parts == null || parts.length == 0) return;
            // A long SMS arrives in several parts. Their bodies are joined in the order the intent
            // gives them, and the sender is taken from the first part.
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : parts) {
                body.append(part.getMessageBody());
            }
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, parts[0].getOriginatingAddress());
            values.put(Telephony.Sms.BODY, body.toString());
            // DATE is when this device received the message; DATE_SENT is the timestamp carried in
            // the first part.
            values.put(Telephony.Sms.DATE, System.currentTimeMillis());
            values.put(Telephony.Sms.DATE_SENT, parts[0].getTimestampMillis());
            // The message is stored as unread and unseen, so it counts as new.
            values.put(Telephony.Sms.READ, 0);
            values.put(Telephony.Sms.SEEN, 0);
            // The row must be in the inbox before saveNewest runs, because saveNewest reads the
            // newest message from the system store.
            context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }

        ItemMessage message = ReceiverSent.saveNewest(context);
        // If the store has no message, there is neither a notification nor a popup.
        if (message == null) return;
        long threadId = message.getThreadId();
        Realm realm = Realm.getDefaultInstance();
        ItemThreadMessage thread = ThreadHelper.getThreadMessage(realm, threadId);
        if (thread != null) {
            // This is called while the Realm is open, because the thread was looked up through it.
            // A thread not found in Realm gets no notification but still gets the popup.
            notify(context, thread, message);
        }
        realm.close();

        Intent popup = new Intent(context, ServiceMessage.class);
        popup.putExtra("key_sms_id", message.getId());
        popup.putExtra("thread_id", threadId);
        context.startService(popup);
    }

    private void notify(Context context, ItemThreadMessage thread, ItemMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // The thread id is used as the notification id, so a new message in the same thread
        // replaces that thread's earlier notification instead of stacking.
        int id = (int) thread.getThreadId();
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("thread_id", thread.getThreadId());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is also the thread id, so each thread has its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A hidden (muted) thread is notified without sound or vibration.
        ShareMessage share = new ShareMessage(context);
        boolean sound = share.getEnableSound() && !thread.getHide();
        boolean vibrate = share.getEnableVibrate() && !thread.getHide();
        // Before Android 8, these defaults decide sound and vibration. For example, sound off with
        // vibrate on gives DEFAULT_VIBRATE alone.
        int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0)
                | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
        // From Android 8 the channel alone decides sound and vibration, so each combination has
        // its own channel.
        String channelId = CHANNEL + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // A new channel has sound unless it is cleared, so a silent combination turns it off
            // here.
            if (!sound) channel.setSound(null, null);
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }

        // A thread without a name shows its number as the title.
        String name = thread.getName().isEmpty() ? thread.getNumber() : thread.getName();
        // Type values 0 and 3 show the message body; any other type shows the attach string.
        String text = message.getTypeMMS() == 0 || message.getTypeMMS() == 3
                ? message.getBody() : context.getString(R.string.attach);
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_sent)
                .setContentTitle(name)
                .setContentText(text)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
