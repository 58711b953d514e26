/*
 * Tests two custom views on their own, outside any activity. TvDate formats a time by how far back
 * it lies from today's midnight. EdtSearch hands the query to its listener at once, or, with a
 * delay set, only after typing pauses. Boundaries are hit exactly, one millisecond either side of
 * a midnight, and looper time is advanced in steps to place the callback.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvelix.apple.os12.custom.EdtSearch;
import com.elvelix.apple.os12.custom.TvDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void dateShowsTimeTodayYesterdayWeekdayWithinAWeekElseTheDate() {
        TvDate tv = new TvDate(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        // Today at 00:00:00.000 local time, the edge the date bands are measured from.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        tv.longToTime(now);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(now), tv.getText().toString());
        // One millisecond before today's midnight already counts as yesterday.
        tv.longToTime(day.getTimeInMillis() - 1);
        assertEquals("Yesterday", tv.getText().toString());
        // Six days before today's midnight still shows the weekday name; one millisecond earlier
        // falls to the dd/MM/yy date.
        day.add(Calendar.DAY_OF_YEAR, -6);
        tv.longToTime(day.getTimeInMillis());
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(day.getTime()), tv.getText().toString());
        tv.longToTime(day.getTimeInMillis() - 1);
        assertEquals(new SimpleDateFormat("dd/MM/yy", Locale.US).format(day.getTimeInMillis() - 1), tv.getText().toString());
    }

    @Test
    public void searchRunsAtOnceWithoutDelayAndOnlyAfterThePauseWithIt() {
        Context context = RuntimeEnvironment.getApplication();
        EdtSearch edt = new EdtSearch(context);
        List<String> got = new ArrayList<>();
        edt.setEdtSearch(got::add);
        // With no delay, the text reaches the listener as soon as it is set.
        edt.setText("a");
        assertEquals(Arrays.asList("a"), got);

        edt.setDelay(500);
        // With a 500 ms delay, "ab" at 0 ms is dropped when "abc" arrives at 400 ms. Nothing has
        // fired by 800 ms, and by 1000 ms (600 ms after the last change) "abc" has fired once.
        edt.setText("ab");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        edt.setText("abc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("a"), got);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("a", "abc"), got);
    }
}
