/*
 * Robolectric tests for an incoming SMS and the quick reply. deliver broadcasts SMS_DELIVER as the
 * radio does, lets the receiver run and returns the service start it made; tests then check the
 * inbox store, the Realm copy and the notification. popups starts ServiceMessage and reads the
 * views it added to the window manager, and sounds and vibrates judge a notification by its
 * channel. syncThread seeds two messages and launches the app so Realm has the thread that the
 * quick reply activity then opens. Each test first resets the stores through HostStores.install.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.service.ServiceMessage;
import com.elvelix.apple.os12.until.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.realm.Realm;

import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

/** Incoming message with notification and popup, and the quick reply. */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest {

    /**
     * The sender in the PDU and so the address every reply must go to.
     */
    private static final String NUMBER = "+15551230001";
    /** SMS-DELIVER from +15551230001, GSM 7-bit "hello". */
    private static final String PDU = "00040B91" + "5155210300F1" + "0000" + "42101000000000" + "05" + "E8329BFD06";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void incomingSmsIsStoredNotifiedAndPoppedUpAndDraggedToQuickReply() {
        HostStores.install();
        Intent service = deliver();

        // The receiver writes the message into the system inbox store as well as into Realm.
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"address", "body"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(NUMBER, c.getString(0));
            assertEquals("hello", c.getString(1));
        }
        Realm realm = Realm.getDefaultInstance();
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        ItemMessage message = realm.where(ItemMessage.class).findFirst();
        long threadId = thread.getThreadId();
        // 0 means unread, which a freshly received message should be.
        assertEquals(0, thread.getRead());
        assertEquals("hello", message.getBody());
        realm.close();

        // The notification is posted under the thread id cast to int, so there is one notification
        // per thread.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) threadId);
        // Sound and vibration are read from the notification's channel rather than the
        // notification itself.
        assertTrue(sounds(n) && vibrates(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(threadId, open.getLongExtra("thread_id", -1));
        // The service start carries both the thread and the Realm message id, which the popup
        // uses.
        assertEquals(threadId, service.getLongExtra("thread_id", -1));
        assertEquals(message.getId(), service.getLongExtra("key_sms_id", -1));

        // Flags 0 and start id 1; the later start on the same controller uses id 2.
        List<View> views = popups(Robolectric.buildService(ServiceMessage.class, service).create().startCommand(0, 1));
        assertEquals(1, views.size());
        View popup = views.get(0);
        assertEquals("hello", ((TextView) popup.findViewById(R.id.tvLayoutContent)).getText().toString());

        // Width fixed at 480, height free, and then laid out so the scroll view has a real size
        // before it is dragged.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        popup.layout(0, 0, 480, popup.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
        View scroll = popup.findViewById(R.id.scroll);
        long t = SystemClock.uptimeMillis();
        // A touch down followed by a scroll of 50 pixels is the drag that hands over to
        // ActivitySentFast for this thread.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.scrollTo(0, 50);
        Intent quick = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySentFast.class.getName(), quick.getComponent().getClassName());
        assertEquals(threadId, quick.getLongExtra("thread_id", -1));
    }

    @Test
    public void noPopupWhileTheAppIsInFrontOrTheThreadIsHiddenAndNoSoundWhenSwitchedOffOrHidden() {
        HostStores.install();
        // With both switches off, the first delivery's channel has neither sound nor vibration.
        new ShareMessage(app).putEnableSound(false);
        new ShareMessage(app).putEnableVibrate(false);
        Intent service = deliver();
        assertFalse(sounds(notification()) || vibrates(notification()));
        // While the app reports itself in front, the service adds no popup.
        new ShareMessage(app).putFlagActivityRun(true);
        ServiceController<ServiceMessage> controller = Robolectric.buildService(ServiceMessage.class, service).create();
        assertTrue(popups(controller.startCommand(0, 1)).isEmpty());

        new ShareMessage(app).putFlagActivityRun(false);
        Realm realm = Realm.getDefaultInstance();
        // Hiding the thread also suppresses the popup on the next start of the same service.
        ThreadHelper.hideAndShow(realm, realm.where(ItemThreadMessage.class).findFirst());
        realm.close();
        assertTrue(popups(controller.startCommand(0, 2)).isEmpty());

        new ShareMessage(app).putEnableSound(true);
        new ShareMessage(app).putEnableVibrate(true);
        // Sound and vibration are switched back on, yet the hidden thread keeps this delivery
        // silent.
        deliver();
        assertFalse(sounds(notification()) || vibrates(notification()));
    }

    @Test
    public void quickReplyListsTodayOnlyAndSendsTheReply() throws Exception {
        long now = System.currentTimeMillis();
        // Yesterday's message falls outside the quick reply list, so only the one from now is
        // shown.
        long threadId = syncThread(now);
        ActivitySentFast fast = quickReply(threadId).get();
        RecyclerView rv = fast.findViewById(R.id.rv_message);
        assertEquals(1, rv.getAdapter().getItemCount());

        ((EditText) fast.findViewById(R.id.edt_chat)).setText("on my way");
        fast.findViewById(R.id.im_sent).performClick();
        // Sending closes the screen at once; the send itself finishes on another thread.
        assertTrue(fast.isFinishing());
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // Polls up to 250 × 20 ms = 5 s of real time for the radio to record the send.
        for (int i = 0; i < 250 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(NUMBER, radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The send is multipart, and HostSms splits text into 153-character parts, so the parts
        // are joined before comparing.
        assertEquals("on my way", String.join("", radio.getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void quickReplyOpensTheAppClosesAndRefusesAnUnknownThread() throws Exception {
        long threadId = syncThread(System.currentTimeMillis());
        // Clears earlier starts so the next one read is the camera button's.
        shadowOf(app).clearNextStartedActivities();
        ActivitySentFast fast = quickReply(threadId).get();
        fast.findViewById(R.id.im_camera).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(threadId, open.getLongExtra("thread_id", -1));
        assertTrue(fast.isFinishing());

        // Closed before its delayed scroll ran: the scroll must not read the Realm closed at destroy.
        ActivityController<ActivitySentFast> closing = quickReply(threadId);
        closing.get().findViewById(R.id.im_close).performClick();
        assertTrue(closing.get().isFinishing());
        closing.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With no thread id the screen finishes at once, and the same happens for an id with no
        // thread.
        assertTrue(Robolectric.buildActivity(ActivitySentFast.class).setup().get().isFinishing());
        assertTrue(quickReply(threadId + 99).get().isFinishing());
    }

    /** Delivers the PDU as the radio does and returns the service start the receiver made. */
    private Intent deliver() {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{HexFormat.of().parseHex(PDU)})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Lets the receiver run before the service start it made is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        // Set before the test builds the service, so the service is allowed to add its popup.
        ShadowSettings.setCanDrawOverlays(true);
        return service;
    }

    /** The one notification posted. */
    private Notification notification() {
        // The first posted notification; the tests expect exactly one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private boolean sounds(Notification n) {
        // A channel with no sound URI plays nothing.
        return channel(n).getSound() != null;
    }

    private boolean vibrates(Notification n) {
        return channel(n).shouldVibrate();
    }

    private NotificationChannel channel(Notification n) {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
    }

    private static List<View> popups(ServiceController<ServiceMessage> controller) {
        ServiceMessage service = controller.get();
        // Views the service added to its window manager; an empty list means no popup.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** One message from yesterday and one from now in the store, synced by a launch; the thread id. */
    private long syncThread(long now) throws InterruptedException {
        HostStores.install();
        // 24 × 3,600,000 ms is one day before now, so this message is from yesterday; it is read
        // and the later one is unread.
        HostStores.sms(NUMBER, "yesterday", now - 24 * 3600_000L, 1, true);
        HostStores.sms(NUMBER, "today", now, 1, false);
        // Launching runs the first-start sync, which copies both messages into Realm under one
        // thread.
        HostStores.launch();
        Realm realm = Realm.getDefaultInstance();
        long threadId = realm.where(ItemThreadMessage.class).findFirst().getThreadId();
        realm.close();
        return threadId;
    }

    private ActivityController<ActivitySentFast> quickReply(long threadId) {
        Intent intent = new Intent(app, ActivitySentFast.class).putExtra("thread_id", threadId);
        return Robolectric.buildActivity(ActivitySentFast.class, intent).setup();
    }
}
