/*
 * Seeds one contact and two SMS from different numbers, launches MainActivity, and checks that the
 * first launch turned the store into a list of two threads, newest first.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvelix.apple.os12.until.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void firstLaunchSyncsTheStoreAndListsThreadsNewestFirst() throws Exception {
        HostStores.install();
        HostStores.contact("Ann", "+15551230001");
        HostStores.sms("+15551230001", "hello", 1000, 1, false);
        HostStores.sms("+15551230002", "newer", 2000, 2, true);

        MainActivity main = HostStores.launch().get();

        // After this first launch the stored sync flag reads false.
        assertFalse(new ShareMessage(main).getSync());
        RecyclerView rv = main.findViewById(R.id.rv_thread);
        // The raw 480 and 800 act as measure specs whose mode bits are zero (unspecified) with
        // sizes 480 and 800; the layout call then places rows so getChildAt can find them.
        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The thread dated 2000 comes before the one dated 1000; a number with no contact shows as
        // the number, and one with a contact shows the name.
        assertEquals("+15551230002", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Ann", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }
}
