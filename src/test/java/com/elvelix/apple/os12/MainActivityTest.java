/*
 * Robolectric tests for how MainActivity responds to intents, contact changes and Back. A SENDTO
 * to a known number opens that thread in FragmentMessage, an unknown number opens FragmentNew with
 * the number filled in, and a thread_id extra opens that thread; this holds for the first launch,
 * for later onNewIntent calls and while a search filters the list. A contact added while
 * ServiceMessage exists renames the thread, and Back on the root shows RateDialog until Rate has
 * been pressed once. top idles the looper and checks the last fragment's class, and text reads a
 * view's text inside it.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelix.apple.os12.fragment.FragmentMessage;
import com.elvelix.apple.os12.fragment.FragmentNew;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.service.ServiceMessage;
import com.example.mymy.dialog.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void sendToOpensTheNumbersThreadOrANewMessageAndThreadIdOpensThatThreadFromTheFirstStartOnWhateverTheSearch() throws Exception {
        HostStores.install();
        // Three threads from three numbers, dated 1, 2 and 3 seconds after the epoch.
        HostStores.sms("+15551230001", "a", 1000, 1, true);
        HostStores.sms("+15551230002", "b", 2000, 1, true);
        HostStores.sms("+15551230003", "c", 3000, 1, true);
        // The SENDTO is the launch intent, so routing has to work from the very first start.
        ActivityController<MainActivity> c = HostStores.launch(sendTo("+15551230001"));
        assertEquals("+15551230001", text(top(c.get(), FragmentMessage.class), R.id.tv_name));

        ((EditText) c.get().findViewById(R.id.edt_search)).setText("a");
        idle();
        assertEquals(1, ((RecyclerView) c.get().findViewById(R.id.rv_thread)).getAdapter().getItemCount());
        // Delivers the intent through onNewIntent to the running activity.
        c.newIntent(sendTo("+15551230002"));
        assertEquals("+15551230002", text(top(c.get(), FragmentMessage.class), R.id.tv_name));

        c.newIntent(sendTo("+15559990000"));
        Fragment fresh = top(c.get(), FragmentNew.class);
        // The contact field is filled later, so this polls up to 100 rounds of 20 ms real sleep
        // plus 600 ms looper time.
        for (int i = 0; i < 100 && !text(fresh, R.id.edt_contact).contains("+15559990000"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(fresh, R.id.edt_contact).contains("+15559990000"));

        // The number already has a thread, so this returns that thread's id.
        long id = Telephony.Threads.getOrCreateThreadId(c.get(), "+15551230003");
        c.newIntent(new Intent(c.get(), MainActivity.class).putExtra("thread_id", id));
        assertEquals("+15551230003", text(top(c.get(), FragmentMessage.class), R.id.tv_name));
    }

    private static Intent sendTo(String number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
    }

    @Test
    public void addedContactRenamesItsThread() throws Exception {
        HostStores.install();
        HostStores.sms("+15551230003", "x", 1000, 1, true);
        HostStores.launch();
        Realm realm = Realm.getDefaultInstance();
        ItemThreadMessage thread = realm.where(ItemThreadMessage.class).findFirst();
        // Without a contact the thread has an empty name.
        assertEquals("", thread.getName());

        // The service is created before the contact insert, and the same thread object is checked
        // afterwards, so the rename shows up in it after idling.
        Robolectric.buildService(ServiceMessage.class).create();
        HostStores.contact("Bob", "+15551230003");
        idle();

        assertEquals("Bob", thread.getName());
        realm.close();
    }

    @Test
    public void backOnTheRootAsksForARatingUntilRated() throws Exception {
        HostStores.install();
        MainActivity main = HostStores.launch().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // Earlier starts were drained, so the next started activity read is the one opened from
        // the dialog.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        assertFalse(main.isFinishing());
        // Rate opens the store page, and the callback then finishes the activity.
        rate.findViewById(com.example.mymy.R.id.tv_rate).performClick();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        // The rated flag stays in preferences, so a new activity finishes on Back and opens no new
        // dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    /** The fragment shown on top, which must be of the given class. */
    private static Fragment top(MainActivity main, Class<? extends Fragment> type) {
        idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one shown on top.
        Fragment top = shown.get(shown.size() - 1);
        assertEquals(type, top.getClass());
        return top;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        // 600 ms of looper time, enough for the posted UI work these checks wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
