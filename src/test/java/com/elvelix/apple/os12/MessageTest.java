/*
 * Robolectric tests of the conversation screen reached by tapping a row of MainActivity's thread
 * list. They cover drafts, read state, sending text, pictures and MMS, the Loud effect, the
 * message long-press menu, the info screen, calling and the recorder. Each test seeds the
 * telephony provider through HostStores, then calls launch, which keeps the controller, the
 * activity and its Realm in fields, and open, which taps the first thread and keeps the top
 * fragment's view in v. Results are checked both in Realm (ItemMessage, ItemThreadMessage) and in
 * the SMS provider through count. Sends finish on another thread, so waitFor polls for them and
 * tearDown ends them after every test.
 */
package com.elvelix.apple.os12;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.custom.ImageSend;
import com.elvelix.apple.os12.custom.list.TextBlur;
import com.elvelix.apple.os12.dialog.DialogRecorder;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The conversation screen (FragmentMessage, MediaControler), opened from the thread list. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private static final String ANN = "+15551230001";
    /**
     * T is a base timestamp in ms and DAY is one day in ms; a two-day gap between messages is what
     * makes a new date header appear.
     */
    private static final long T = 1_700_050_000_000L, DAY = 86_400_000L;

    private MainActivity main;
    /**
     * Kept so that a test can destroy the activity as the system would.
     */
    private ActivityController<MainActivity> controller;
    private Realm realm;
    /**
     * The view of the fragment on top after open, meaning the conversation.
     */
    private View v;

    @After
    public void tearDown() throws InterruptedException {
        // Runs after each test, passed or failed, before the next test seeds its stores.
        HostStores.endSends();
    }

    @Test
    public void openingAThreadShowsBubblesMarksItReadAndKeepsTheDraft() throws Exception {
        HostStores.install();
        // The last argument marks the read flag: the two incoming type-1 messages start unread,
        // which the read=0 count below expects to be cleared.
        HostStores.sms(ANN, "hi", T, 1, false);
        HostStores.sms(ANN, "yo", T + 2 * DAY, 2, true);
        HostStores.sms(ANN, "ok", T + 2 * DAY + 60_000, 1, false);
        launch();
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        int id = (int) thread.getThreadId();
        ItemMessage draft = new ItemMessage();
        draft.setThreadId(id);
        // Type 3 is how drafts are stored; find skips that type, and getMessageDraft returns it.
        draft.setType(3);
        draft.setBody("later");
        MessageHelper.putMessage(realm, draft);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the thread id, the same id that opening the thread must cancel.
        nm.notify(id, new Notification());
        // Swiped and left before the list is built: the draft stays for the next opening. Frames
        // come only as the clock goes on, so the 300 ms slide-out ends before the list is due.
        ShadowChoreographer.setPaused(true);
        tapFirstThread();
        idle(100);
        swipe(top().getView().findViewById(R.id.rv_message), 0, 0);
        main.onBackPressed();
        // 60 frames of 16 ms, about 960 ms, run the swipe and back transitions to their end while
        // frames follow the clock.
        for (int i = 0; i < 60; i++) idle(16);
        ShadowChoreographer.setPaused(false);
        // Leaving before the list was built must not consume the draft.
        assertEquals("later", MessageHelper.getMessageDraft(realm, id).getBody());
        open();

        RecyclerView lv = v.findViewById(R.id.rv_message);
        assertEquals(3, lv.getAdapter().getItemCount());
        // Bodies hi at T, yo at T+2 days, ok a minute later: rows 0 and 2 are incoming (yv) and
        // row 1 is sent (mv). The first row and the one after the two-day gap show their date
        // header (child 0), and the row one minute later hides it.
        int[] bubble = {R.id.yv, R.id.mv, R.id.yv};
        int[] header = {VISIBLE, VISIBLE, GONE};
        for (int i = 0; i < 3; i++) {
            ViewGroup b = lv.getChildAt(i).findViewById(bubble[i]);
            assertEquals(header[i], b.getChildAt(0).getVisibility());
        }
        // Opening marks the thread read in Realm, clears every unread row in the provider and
        // cancels the thread's notification.
        assertEquals(1, thread.getRead());
        assertEquals(0, count("read=0"));
        assertNull(shadowOf(nm).getNotification(id));
        EditText edt = v.findViewById(R.id.edt_chat);
        assertEquals("later", edt.getText().toString());
        // The draft moves into the input and its Realm row is removed.
        assertNull(MessageHelper.getMessageDraft(realm, id));

        // A sideways swipe brings the times in; released, the bubbles go back to rest.
        View me = lv.getChildAt(1).findViewById(R.id.mv), you = lv.getChildAt(0).findViewById(R.id.yv);
        // The dimension is truncated to whole pixels; the 0.5 delta below allows for that against
        // the float translation.
        int rest = (int) main.getResources().getDimension(R.dimen.size_tv_time_message);
        // A 150 px leftward drag from (300, 20); the 300 ms idle lets the release animation finish
        // before the offsets are read.
        swipe(lv, 300, 20);
        idle(300);
        // llTv and tvTime are private fields of the bubble views, read by reflection.
        assertEquals(rest, ((View) ReflectionHelpers.getField(me, "llTv")).getTranslationX(), 0.5f);
        assertEquals(rest, ((View) ReflectionHelpers.getField(you, "tvTime")).getTranslationX(), 0.5f);

        edt.setText("still typing");
        main.onBackPressed();
        idle(600);
        // Going back with text in the input saves it as the thread's draft.
        assertEquals("still typing", MessageHelper.getMessageDraft(realm, id).getBody());

        // Still open with text typed when the system ends the screen: the draft is kept.
        open();
        ((EditText) v.findViewById(R.id.edt_chat)).setText("Half typed");
        controller.destroy();
        idle(0);
        // Read through a new default Realm instance and not the destroyed activity's own.
        assertEquals("Half typed", MessageHelper.getMessageDraft(Realm.getDefaultInstance(), id).getBody());
    }

    @Test
    public void sendingATextClearsTheInputAndBringsItIntoTheThreadAndTheList() throws Exception {
        HostStores.install();
        HostStores.sms(ANN, "hi", T, 1, true);
        launch();
        open();
        EditText edt = v.findViewById(R.id.edt_chat);
        edt.setText("see you");
        v.findViewById(R.id.im_sent).performClick();
        // The send completes off the main thread; it is done once a non-draft message with this
        // body is in Realm.
        waitFor(() -> find("see you") != null);

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals(ANN, sent.getDestinationAddress());
        // The shadow records the last multipart send; its parts are joined because a long text may
        // be split.
        assertEquals("see you", String.join("", sent.getParts()));
        assertEquals("", edt.getText().toString());
        layout();
        RecyclerView lv = v.findViewById(R.id.rv_message);
        assertEquals(2, lv.getAdapter().getItemCount());
        assertNotNull(lv.getChildAt(1).findViewById(R.id.mv));
        RecyclerView rows = main.findViewById(R.id.rv_thread);
        // Raw 480 and 800 are MeasureSpecs whose mode bits are 0, meaning UNSPECIFIED, which is
        // enough for the list to create its rows.
        rows.measure(480, 800);
        rows.layout(0, 0, 480, 800);
        // The newest message becomes the preview text of the thread's row.
        assertEquals("see you", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void cameraAndGalleryPicturesShowInImageSendWhoseCloseButtonClearsThem() throws Exception {
        HostStores.install();
        HostStores.sms(ANN, "hi", T, 1, true);
        launch();
        open();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.findViewById(R.id.im_camera).performClick();
        idle(100);
        layout();
        RecyclerView grid = v.findViewById(R.id.rv_bottom);
        grid.getChildAt(0).findViewById(R.id.im_item_image).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries the bitmap itself under "data".
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));

        ImageSend preview = v.findViewById(R.id.im_image_sent);
        ImageView send = v.findViewById(R.id.im_sent);
        assertEquals(VISIBLE, preview.getVisibility());
        assertNotNull(preview.getBitmap());
        assertIcon(R.drawable.ic_sent, send);
        // Child 1 of ImageSend is its close button; closing clears the bitmap and turns the send
        // icon back to ic_sent_void.
        preview.getChildAt(1).performClick();
        assertEquals(GONE, preview.getVisibility());
        assertNull(preview.getBitmap());
        assertIcon(R.drawable.ic_sent_void, send);

        // The gallery picker's image is decoded by Glide, which hands it over on its own thread.
        grid.getChildAt(1).findViewById(R.id.im_item_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG file in the cache dir gives Glide a file Uri it can decode.
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> preview.getBitmap() != null);
        assertEquals(VISIBLE, preview.getVisibility());
        assertIcon(R.drawable.ic_sent, send);
        // Called here because this class's tearDown does not reset Glide.
        Glide.tearDown();
    }

    @Test
    public void anMmsNeedsMobileDataAndThenGoesThroughKlinker() throws Exception {
        HostStores.install();
        HostStores.sms(ANN, "hi", T, 1, true);
        launch();
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With only Wi-Fi active, the picture send is refused with a toast; nothing is sent and
        // the attachment stays.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        ImageSend preview = v.findViewById(R.id.im_image_sent);
        preview.setImage(picture());
        v.findViewById(R.id.im_sent).performClick();
        waitFor(() -> "Not connection mobile data".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sms().getLastSentMultimediaMessageParams());
        assertNotNull(preview.getBitmap());

        // With mobile data active, the same tap sends an MMS and clears the attachment.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        v.findViewById(R.id.im_sent).performClick();
        waitFor(() -> sms().getLastSentMultimediaMessageParams() != null);
        assertNull(preview.getBitmap());
        Uri pdu = sms().getLastSentMultimediaMessageParams().getContentUri();
        // The PDU Uri handed to SmsManager must be served by a provider the package manager
        // resolves, and its bytes must parse as a send request.
        assertNotNull(main.getPackageManager().resolveContentProvider(pdu.getAuthority(), 0));
        try (InputStream in = main.getContentResolver().openInputStream(pdu)) {
            assertTrue(new PduParser(in.readAllBytes()).parse() instanceof SendReq);
        }
        // The sent MMS is also stored in Realm with typeMMS 1.
        waitFor(() -> realm.where(ItemMessage.class).equalTo("typeMMS", 1).findFirst() != null);
    }

    @Test
    public void aLongPressOnSendAddsLoudWhichPlaysOnTheNewBubbleAsOnAnIncomingOneAndComesBackAsTypeMode() throws Exception {
        HostStores.install();
        for (int i = 0; i < 12; i++) {
            HostStores.sms(ANN, "hi " + i, T + i, 1, true);
        }
        launch();
        open();
        ((EditText) v.findViewById(R.id.edt_chat)).setText("boom");
        v.findViewById(R.id.im_sent).performLongClick();
        // The long press opens the effect panel (rl_action) and hides the tab row until the send
        // is done.
        assertEquals(VISIBLE, v.findViewById(R.id.rl_action).getVisibility());
        assertEquals(INVISIBLE, v.findViewById(R.id.rl_tab_message).getVisibility());
        // Frames now come only as the clock goes on, so that the steps of playsLoud see the effect.
        ShadowChoreographer.setPaused(true);
        v.findViewById(R.id.im_sent_2).performClick();
        v.findViewById(R.id.im_sent_2).performClick();
        RecyclerView list = v.findViewById(R.id.rv_message);
        assertTrue(playsLoud(list, R.id.mv));

        // The Loud choice travels inside the text as the suffix "@&2"; Realm keeps the plain body
        // "boom" with typeMode 2.
        assertEquals("boom@&2", String.join("", sms().getLastSentMultipartTextMessageParams().getParts()));
        assertEquals(2, find("boom").getTypeMode());
        assertEquals(VISIBLE, v.findViewById(R.id.rl_tab_message).getVisibility());

        // "boom@&2" from Ann, delivered while the conversation is open.
        main.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{HexFormat.of().parseHex("00040B915155210300F1000042101000000000" + "07" + "E2F7BB0D30C900")})
                .putExtra("format", "3gpp"));
        // The incoming message carrying the same suffix must play Loud on an incoming bubble in
        // the same way.
        assertTrue(playsLoud(list, R.id.yv));
    }

    /** Steps the clock until the last bubble, of the given kind, shows "boom" padded by Loud. */
    private static boolean playsLoud(RecyclerView list, int bubbleId) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep and 16 ms of clock, about 4 s of frames, checking the
        // last child each round.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            idle(16);
            View bubble = list.getChildAt(list.getChildCount() - 1).findViewById(bubbleId);
            // Loud shows as top padding on the bubble; the view with id 2 inside it is cast to
            // TextBlur to read the text shown.
            if (bubble != null && bubble.getPaddingTop() > 0
                    && "boom".equals(((TextBlur) bubble.findViewById(2)).getTvContent().getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void aTapOnAnMmsOpensTheViewerAndALongPressCopiesOrDeletes() throws Exception {
        HostStores.install();
        // An MMS without text and with a 40x30 picture, older than the SMS, so it is row 0 and the
        // SMS is row 1.
        HostStores.mms(ANN, null, ImageAndSound.bitmapToByte(picture()), T, 1);
        long smsId = HostStores.sms(ANN, "copy me", T + 60_000, 1, true);
        launch();
        open();
        RecyclerView lv = v.findViewById(R.id.rv_message);
        // The first message of the thread in Realm is the MMS; the thread id is found through the
        // SMS row id that sms returned.
        ItemMessage mms = MessageHelper.getAllMessageWithThreadId(realm, smsThread(smsId)).get(0);
        // A hold of 0 makes a tap; the view with id 1 in row 0 opens ActivityShowMms with the
        // message id in "data" and the thread id in "data1".
        touch(lv, lv.getChildAt(0).findViewById(1), 0);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShowMms.class.getName(), show.getComponent().getClassName());
        assertEquals(mms.getId(), show.getLongExtra("data", 0));
        assertEquals(mms.getThreadId(), show.getLongExtra("data1", 0));

        // A 700 ms hold, longer than the default long-press timeout, opens the copy/delete dialog.
        touch(lv, lv.getChildAt(1).findViewById(2), 700);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        // One second of clock lets the dialog's action and dismissal run.
        idle(1000);
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", cb.getPrimaryClip().getItemAt(0).getText().toString());
        touch(lv, lv.getChildAt(1).findViewById(2), 700);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
        idle(1000);
        assertNull(find("copy me"));
        // Deleting removes the message from Realm and from the SMS provider.
        assertEquals(0, count("_id=" + smsId));
    }

    @Test
    public void theInfoScreenShowsTheNameMutesTheThreadAndListsItsPhotos() throws Exception {
        HostStores.install();
        HostStores.contact("Ann", ANN);
        HostStores.mms(ANN, "look", ImageAndSound.bitmapToByte(picture()), T, 1);
        HostStores.sms(ANN, "hi", T + 60_000, 1, true);
        launch();
        open();
        View info = info();
        // The conversation slides out under it: BaseFragment.onExit animates its rl_thread away.
        assertEquals(GONE, v.findViewById(R.id.rl_thread).getVisibility());
        assertEquals("Ann", ((TextView) info.findViewById(R.id.tv_name_info)).getText().toString());
        info.findViewById(R.id.im_silent).performClick();
        // The silent switch sets the thread's hide flag and shows switch_on.
        assertTrue(realm.where(ItemThreadMessage.class).findFirst().getHide());
        assertIcon(R.drawable.switch_on, info.findViewById(R.id.im_silent));
        // The photo list holds the MMS picture and nothing else.
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void callingFromTheConversationAndTheInfoScreenUsesTheNumber() throws Exception {
        HostStores.install();
        HostStores.sms(ANN, "hi", T, 1, true);
        launch();
        open();
        v.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Before CALL_PHONE is granted, the conversation's call opens the dialer with the number.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + ANN, call.getDataString());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info().findViewById(R.id.im_call).performClick();
        call = shadowOf(main).getNextStartedActivity();
        // With CALL_PHONE granted, the info screen's button places the call directly.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ANN, call.getDataString());
    }

    @Test
    public void anEmptyInputTurnsSendIntoTheRecorder() throws Exception {
        HostStores.install();
        HostStores.sms(ANN, "hi", T, 1, true);
        launch();
        open();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditText edt = v.findViewById(R.id.edt_chat);
        edt.setText("x");
        // The text is set and then cleared, so the input's change listener runs and sets the
        // empty-input icon.
        edt.setText("");
        assertIcon(R.drawable.ic_sent_void, v.findViewById(R.id.im_sent));
        v.findViewById(R.id.im_sent).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRecorder);
        // Real time and a looper pass give any wrongly started send a chance to show up before
        // asserting that none went out.
        Thread.sleep(300);
        idle(0);
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    private void launch() throws InterruptedException {
        controller = HostStores.launch();
        main = controller.get();
        realm = main.getRealm();
    }

    /** Taps the first row of the thread list, as a user opens a conversation. */
    private void open() {
        tapFirstThread();
        idle(600);
        layout();
        v = top().getView();
        // Drains every intent started at launch, so later getNextStartedActivity calls see only
        // what the test started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the overlay and default-app requests of the launch
        }
    }

    private void tapFirstThread() {
        RecyclerView rows = main.findViewById(R.id.rv_thread);
        rows.measure(480, 800);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).findViewById(R.id.item_thread).performClick();
    }

    /** Opens the contact info from the conversation's name menu. */
    private View info() {
        v.findViewById(R.id.im_name).performClick();
        v.findViewById(R.id.ll_info).performClick();
        idle(600);
        return top().getView();
    }

    private Fragment top() {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The manager lists fragments in the order they were added, so the last one is taken as
        // the screen in front.
        return all.get(all.size() - 1);
    }

    private void layout() {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** A press on target, dispatched to the list: released at once (a click) or after holdMs. */
    private void touch(View list, View target, long holdMs) {
        int[] l = new int[2], t = new int[2];
        list.getLocationInWindow(l);
        target.getLocationInWindow(t);
        // The target's centre, in the list's own coordinates: its window position minus the
        // list's, plus half its size.
        float x = t[0] - l[0] + target.getWidth() / 2f, y = t[1] - l[1] + target.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMs);
        // The up event's time equals holdMs, so the gesture lasts as long as the clock was moved.
        list.dispatchTouchEvent(MotionEvent.obtain(0, holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** Drags the list 150 px to the left from (x, y) and lets go. */
    private static void swipe(View list, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Event times 20 and 40 ms with no idle in between; the gesture is handled entirely inside
        // these dispatches.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x - 150, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls work done on the send thread, with a bound. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 tries of 20 ms sleep plus a looper pass, about 5 s of real time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private ItemMessage find(String body) {
        for (ItemMessage m : realm.where(ItemMessage.class).findAll()) {
            // Returns the first non-draft message with this exact body, or null.
            if (body.equals(m.getBody()) && m.getType() != 3) return m;
        }
        return null;
    }

    private long smsThread(long smsId) {
        for (ItemMessage m : realm.where(ItemMessage.class).findAll()) {
            if (m.getId() == smsId) return m.getThreadId();
        }
        // -1 when no Realm message has the given id.
        return -1;
    }

    private int count(String where) {
        // Counts SMS provider rows matching a raw selection; the cursor is closed on return.
        try (Cursor c = main.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static Bitmap picture() {
        // A blank 40x30 bitmap, enough to stand as a photo, attachment or MMS part.
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private void assertIcon(int res, ImageView view) {
        // Drawables loaded from the same resource share a cached ConstantState, so identity shows
        // which resource the view shows.
        assertSame(main.getResources().getDrawable(res, null).getConstantState(),
                view.getDrawable().getConstantState());
    }
}
