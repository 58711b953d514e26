/*
 * Tests the thread list on MainActivity: search filtering, edit-mode delete and read-all, the
 * swipe menu's hide and delete, and a delete that must finish after the activity is gone. Each
 * test seeds SMS through HostStores and launches the app. It reads rows after rv lays the list out
 * and names idles the looper. Deletes from the system store finish off the main thread, so tests
 * poll count on the provider for up to two seconds. HeldStore holds those deletes on a latch so
 * the activity can be destroyed while one is pending.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.telephony.TelephonyStore;
import com.elvelix.apple.os12.dialog.DialogDelete;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {

    @Test
    public void searchFiltersByNameBodyOrNumberAndEmptyRestoresAll() throws Exception {
        HostStores.install();
        HostStores.contact("Ann Lee", "+15551230001");
        HostStores.sms("+15551230001", "hi", 1000, 1, true);
        HostStores.sms("+15551230002", "Lunch at noon", 2000, 1, true);
        HostStores.sms("+15551239999", "bye", 3000, 1, true);
        // An empty body dated 500 makes this the oldest thread, with nothing to show as a snippet.
        HostStores.sms("+15551230004", "", 500, 1, true);
        MainActivity main = HostStores.launch().get();
        EditText edt = main.findViewById(R.id.edt_search);

        // Matching ignores case: "aNN" finds the contact name, "LUNCH" a message body and "9999"
        // part of a number.
        edt.setText("aNN");
        assertEquals("Ann Lee", names(main));
        edt.setText("LUNCH");
        assertEquals("+15551230002", names(main));
        edt.setText("9999");
        assertEquals("+15551239999", names(main));
        edt.setText("");
        // Clearing the query brings all four threads back, newest first: 3000, 2000, 1000, 500.
        assertEquals("+15551239999,+15551230002,Ann Lee,+15551230004", names(main));

        // A row holder reused for a thread with no text and no attachment shows no snippet.
        RecyclerView.Adapter adapter = rv(main).getAdapter();
        // One holder is bound to row 0 and then to row 3, so the empty snippet shows that the
        // earlier "bye" is cleared rather than kept.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv(main), 0);
        adapter.bindViewHolder(holder, 0);
        TextView snippet = holder.itemView.findViewById(R.id.tv_content);
        assertEquals("bye", snippet.getText().toString());
        adapter.bindViewHolder(holder, 3);
        assertEquals("", snippet.getText().toString());
    }

    @Test
    public void editModeDeletesChosenThreadsWithTheirMessagesAndReadAllMarksRead() throws Exception {
        HostStores.install();
        HostStores.sms("+15551230001", "a1", 1000, 1, false);
        HostStores.sms("+15551230001", "a2", 1500, 2, true);
        HostStores.sms("+15551230002", "b", 2000, 1, true);
        HostStores.sms("+15551230003", "c", 3000, 1, false);
        MainActivity main = HostStores.launch().get();
        RecyclerView rv = rv(main);

        main.findViewById(R.id.tv_edit).performClick();
        // Rows are newest first: c at 3000, b at 2000, then the thread holding a1 and a2. These
        // taps choose rows 1 and 2, that is b and the two-message thread.
        rv(main).getChildAt(1).findViewById(R.id.item_thread).performClick();
        rv(main).getChildAt(2).findViewById(R.id.item_thread).performClick();
        assertTrue(main.findViewById(R.id.tv_del).isEnabled());
        main.findViewById(R.id.tv_del).performClick();
        // Waits up to 100 times 20 ms for three of the four SMS to leave the store, which leaves
        // only c.
        for (int i = 0; i < 100 && count("content://sms", null) > 1; i++) Thread.sleep(20);
        idle();

        assertEquals(1, count("content://sms", null));
        assertEquals("+15551230003", names(main));
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(ItemThreadMessage.class).findAll().size());
        assertEquals(1, realm.where(ItemMessage.class).findAll().size());

        main.findViewById(R.id.tv_edit).performClick();
        main.findViewById(R.id.tv_read_all).performClick();
        // c was seeded unread; read-all marks its thread read in Realm and leaves no row with
        // read=0 in the system store.
        assertEquals(1, realm.where(ItemThreadMessage.class).findFirst().getRead());
        assertEquals(0, count("content://sms", "read=0"));
        realm.close();
    }

    @Test
    public void swipeMenuTogglesHideAndDeletesOnlyAfterConfirm() throws Exception {
        HostStores.install();
        HostStores.sms("+15551230001", "a", 1000, 1, true);
        MainActivity main = HostStores.launch().get();
        View row = rv(main).getChildAt(0);
        Realm realm = Realm.getDefaultInstance();
        // A managed Realm object; the hide checks below read it again after each toggle.
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();

        row.findViewById(R.id.tv_swipe_1).performClick();
        idle();
        // The row is fetched again after idling, because the list rebinds it.
        row = rv(main).getChildAt(0);
        assertTrue(thread.getHide());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_choose).getVisibility());
        assertEquals("Show", ((TextView) row.findViewById(R.id.tv_swipe_1)).getText().toString());
        row.findViewById(R.id.tv_swipe_1).performClick();
        idle();
        assertFalse(thread.getHide());
        assertEquals(View.INVISIBLE, rv(main).getChildAt(0).findViewById(R.id.v_choose).getVisibility());

        // Cancel leaves the thread in place; the dialog is returned only so its type can be
        // checked.
        assertTrue(confirm(main, R.id.tv_cancel) instanceof DialogDelete);
        assertEquals(1, realm.where(ItemThreadMessage.class).findAll().size());
        confirm(main, R.id.tv_del);
        // Polls as above until the one SMS leaves the system store.
        for (int i = 0; i < 100 && count("content://sms", null) > 0; i++) Thread.sleep(20);
        assertEquals(0, count("content://sms", null));
        assertEquals(0, realm.where(ItemThreadMessage.class).findAll().size());
        realm.close();
    }

    @Test
    public void chosenThreadsLeaveTheSystemStoreEvenWhenTheListIsLeftFirst() throws Exception {
        HostStores.install();
        // The test relies on deletes for these three authorities reaching this store, so they wait
        // on its gate.
        Robolectric.buildContentProvider(HeldStore.class).create("sms;mms;mms-sms");
        HostStores.sms("+15551230001", "a", 1000, 1, true);
        HostStores.sms("+15551230002", "b", 2000, 1, true);
        ActivityController<MainActivity> controller = HostStores.launch();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_edit).performClick();
        rv(main).getChildAt(0).findViewById(R.id.item_thread).performClick();
        rv(main).getChildAt(1).findViewById(R.id.item_thread).performClick();
        main.findViewById(R.id.tv_del).performClick();
        // The activity is torn down while the delete is still held; opening the gate afterwards
        // shows the delete still goes through.
        controller.pause().stop().destroy();
        HeldStore.gate.countDown();
        for (int i = 0; i < 100 && count("content://sms", null) > 0; i++) Thread.sleep(20);
        assertEquals(0, count("content://sms", null));
    }

    /** The device's store, its deletes held until the gate opens. */
    public static class HeldStore extends TelephonyStore {
        /**
         * One-shot: once counted down, the gate stays open for every later delete.
         */
        static final CountDownLatch gate = new CountDownLatch(1);

        /**
         * Each delete waits for the gate before passing to the real store; an interrupt while
         * waiting is rethrown as an unchecked exception.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    /** Opens the first row's delete dialog from its swipe menu and taps the given button. */
    private static Dialog confirm(MainActivity main, int button) {
        // The second swipe button opens the delete dialog, and idling lets it show before
        // getLatestDialog reads it.
        rv(main).getChildAt(0).findViewById(R.id.tv_swipe_2).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    private static RecyclerView rv(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_thread);
        // Raw ints act as measure specs here: mode unspecified, sizes 480 and 800.
        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static String names(MainActivity main) {
        // Idles first so pending filter and list updates are bound before rows are read; names are
        // joined by commas in row order, with none leading.
        idle();
        RecyclerView rv = rv(main);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(i == 0 ? "" : ",").append(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
        return s.toString();
    }

    private static int count(String uri, String where) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(uri), null, where, null, null)) {
            // The cursor is closed once the count is taken; a null where counts every row.
            return c.getCount();
        }
    }

    private static void idle() {
        // 600 ms of main-looper time, enough for the delayed work these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
