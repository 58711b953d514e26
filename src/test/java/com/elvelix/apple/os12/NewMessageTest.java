/*
 * Robolectric tests of the new-message screen and the contact picker. Typing in edt_contact
 * filters a suggestion list; a pick appends "Name, " to the field, the thread list shows an
 * existing thread only while a single recipient is chosen, and send writes the text to each
 * recipient. The picker ActivityContact returns the chosen contact as an activity result, which
 * the screen turns into a recipient. SlowHandler delays building the Handlers created with a
 * callback declared inside ActivityContact, so the picker's main-thread handler comes late. Here
 * until takes its own limit of tries.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    private static final String ANN = "+15551230001", BOB = "+15551230002";

    @After
    public void tearDown() throws InterruptedException {
        // Ends the sends after each test, passed or failed.
        HostStores.endSends();
    }

    @Test
    public void recipientsPickedFromSuggestionsShowTheThreadAndAllGetTheText() throws Exception {
        MainActivity main = openNew();
        View v = main.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        EditText chat = v.findViewById(R.id.edt_chat);
        chat.setText("hello");
        v.findViewById(R.id.im_sent).performClick();
        // Sending with no recipient is refused with this toast.
        assertEquals("The phone number is blank or the format is incorrect", ShadowToast.getTextOfLatestToast());

        EditText to = v.findViewById(R.id.edt_contact);
        RecyclerView rvContact = v.findViewById(R.id.rv_contact);
        RecyclerView rvMessage = v.findViewById(R.id.rv_message);
        to.setText("an");
        assertEquals(View.VISIBLE, rvContact.getVisibility());
        // "an" leaves only Ann; picking her shows her existing one-message thread.
        assertEquals("Ann", pick(rvContact));
        assertEquals(View.VISIBLE, rvMessage.getVisibility());
        assertEquals(1, rvMessage.getAdapter().getItemCount());

        to.append("bo");
        assertEquals("Bob", pick(rvContact));
        // After "bo" only Bob is left; with two recipients the thread list is hidden and the field
        // reads "Ann, Bob, ".
        assertEquals(View.GONE, rvMessage.getVisibility());
        assertEquals("Ann, Bob, ", to.getText().toString());

        v.findViewById(R.id.im_sent).performClick();
        Set<String> to2 = new HashSet<>();
        // Collects the addresses of provider rows whose body is "hello" until there are two, for
        // at most 400 tries of 20 ms.
        until(() -> {
            to2.clear();
            try (Cursor c = main.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[]{"address"}, "body = ?", new String[]{"hello"}, null)) {
                while (c.moveToNext()) to2.add(c.getString(0));
            }
            return to2.size() == 2;
        }, 400);
        assertTrue(to2.contains(ANN) && to2.contains(BOB));
        assertEquals("hello", shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void aRecipientTypedWhileTheContactsLoadIsFilteredByTheNextKey() throws Exception {
        HostStores.install();
        HostStores.contact("Ann", ANN);
        HostStores.contact("Bob", BOB);
        MainActivity main = HostStores.launch().get();
        main.findViewById(R.id.im_new).performClick();
        // Commits the fragment now without running the looper, so the contacts loader's result is
        // still waiting when the first key is typed.
        main.getSupportFragmentManager().executePendingTransactions();
        View v = main.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        EditText to = v.findViewById(R.id.edt_contact);
        RecyclerView rvContact = v.findViewById(R.id.rv_contact);
        // The loader's result waits on the main looper, which has not run yet.
        to.setText("a");
        // Polls until the suggestion list gets its adapter, for at most 200 tries.
        until(() -> rvContact.getAdapter() != null, 200);
        to.append("n");
        // The key typed after loading filters the list to Ann alone.
        assertEquals("Ann", pick(rvContact));
    }

    /** Makes the picker's main thread slow to build its handler, as a busy phone may be. */
    @Implements(Handler.class)
    public static class SlowHandler {
        @RealObject
        private Handler real;

        @Implementation
        protected void __constructor__(Handler.Callback callback) throws InterruptedException {
            // Only callbacks whose class is nested in ActivityContact sleep 300 ms, on the thread
            // building the Handler; every other Handler is built at once.
            if (callback.getClass().getEnclosingClass() == ActivityContact.class) Thread.sleep(300);
            // Runs the real constructor, so the Handler works as usual after the delay.
            Shadow.invokeConstructor(Handler.class, real, ReflectionHelpers.ClassParameter.from(Handler.Callback.class, callback));
        }
    }

    @Test
    @Config(shadows = SlowHandler.class)
    public void contactPickerLoadsFiltersAndReturnsTheContactAsRecipient() throws Exception {
        MainActivity main = openNew();
        View v = main.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        // The add-contact button starts ActivityContact for a result; the test builds it by hand
        // from that intent.
        v.findViewById(R.id.im_add_contact).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityContact.class.getName(), started.intent.getComponent().getClassName());

        ActivityContact picker = Robolectric.buildActivity(ActivityContact.class, started.intent).setup().get();
        RecyclerView rv = picker.findViewById(R.id.rv_contact);
        until(() -> rv.getAdapter().getItemCount() == 2, 200);
        ((EditText) picker.findViewById(R.id.edt_search)).setText("bo");
        // Right after typing, the list still has both contacts; the filter applies only after the
        // clock moves 300 ms.
        assertEquals(2, rv.getAdapter().getItemCount());
        idle(300);
        assertEquals("Bob", pick(rv));
        // A pick finishes the picker with RESULT_OK and Bob's number inside the "data" extra.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(result.getStringExtra("data").contains(BOB));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The result fed back to MainActivity becomes the recipient text "Bob, ".
        assertEquals("Bob, ", ((EditText) v.findViewById(R.id.edt_contact)).getText().toString());
    }

    /** Launches the app with two contacts, Ann having a thread, and taps the new-message button. */
    private static MainActivity openNew() throws InterruptedException {
        HostStores.install();
        HostStores.contact("Ann", ANN);
        HostStores.contact("Bob", BOB);
        // Ann gets one message, so she has the existing thread that a single recipient shows.
        HostStores.sms(ANN, "hi", 1000, 1, true);
        MainActivity main = HostStores.launch().get();
        main.findViewById(R.id.im_new).performClick();
        // 600 ms of clock lets the screen open; the contact list gets its adapter only after
        // loading.
        idle(600);
        RecyclerView rv = main.findViewById(R.id.rv_contact);
        until(() -> rv.getAdapter() != null, 200);
        return main;
    }

    /** Lays out the list, checks it shows one row and taps it; returns the row's name. */
    private static String pick(RecyclerView rv) {
        // Raw specs with zero mode bits (UNSPECIFIED) are enough for the list to create its rows.
        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
        assertEquals(1, rv.getChildCount());
        String name = ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name_contact)).getText().toString();
        // Clicks the row itself, then runs what it posted, before returning the name it showed.
        rv.getChildAt(0).performClick();
        idle(0);
        return name;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier done, int tries) throws InterruptedException {
        // Each try sleeps 20 ms and runs the looper, so tries times 20 ms bounds the wait.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }
}
