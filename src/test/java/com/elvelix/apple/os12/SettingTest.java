/*
 * Drives the settings, text-size and bubble screens under Robolectric and checks each change
 * against preferences read back through one ShareMessage. The settings tests reach their screen
 * through openSettings, which launches MainActivity from seeded host stores and taps the settings
 * icon. The other two tests build their activity directly. Touch tests first lay the window out at
 * 480 by 800 with layout, so views have real sizes, then send a down, move and up at one point
 * with touch. After each tap the tests read back coin counts, switch icons, started intents,
 * toasts and stored values.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvelix.apple.os12.custom.list.TextBlur;
import com.elvelix.apple.os12.until.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings, text size and bubble style. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screens write their choices to preferences, and the assertions read them back through
     * this instance, so it has to see the same storage the activities use.
     */
    private final ShareMessage share = new ShareMessage(app);

    @Test
    public void settingsToggleSpendCoinsOpenPolicyAndReset() throws Exception {
        // Two coins to spend, and a text size of 19 that the reset below must bring back to 15.
        share.putCoin(2);
        share.putTextSize(19);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openSettings();

        ImageView sound = main.findViewById(R.id.im_ringtone);
        sound.performClick();
        main.findViewById(R.id.im_vibrate).performClick();
        assertFalse(share.getEnableSound());
        assertFalse(share.getEnableVibrate());
        // The switch image is checked by the drawable resource it was created from, which
        // Robolectric's shadow records.
        assertEquals(R.drawable.switch_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.ll_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        main.findViewById(R.id.ll_bubble).performClick();
        assertEquals(ActivityBubble.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_bg).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
        // The two coins put in at the start are gone after the policy, bubble and background taps,
        // and the counter on screen shows the same zero.
        assertEquals(0, share.getCoin());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_num_coin)).getText().toString());

        // Reset turns both switches back on and moves the text size from 19 back to 15.
        main.findViewById(R.id.ll_reset).performClick();
        assertTrue(share.getEnableSound());
        assertTrue(share.getEnableVibrate());
        assertEquals(15, share.getTextSize());
    }

    @Test
    public void tooFewCoinsOfferTheVideoWhichNeverPays() throws Exception {
        // No coins are put in here, so tapping a paid item shows the offer dialog instead of
        // starting a screen.
        MainActivity main = openSettings();
        main.findViewById(R.id.ll_bubble).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        TextView watch = offer.findViewById(R.id.tv_del);
        assertEquals("Watch Video", watch.getText().toString());
        watch.performClick();
        // Two seconds of main-looper time let the delayed video attempt finish; the test expects
        // it to end in an "Error" toast with no coin gained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, share.getCoin());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.findViewById(R.id.ll_bg).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A second tap on a paid item builds a new dialog that is showing, and it still starts
        // nothing.
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void textSizeShowsTheStoredSizeKeepsItOnATapAndStoresADrag() {
        share.putTextSize(13);
        ActivityTextSize activity = Robolectric.buildActivity(ActivityTextSize.class).setup().get();
        SeekBar bar = activity.findViewById(R.id.seekSize);
        // A stored size of 13 puts the bar at progress 0.
        assertEquals(0, bar.getProgress());

        layout(activity);
        // A touch at the left edge keeps progress 0, and the stored size stays 13.
        touch(bar, 0, bar.getHeight() / 2f);
        assertEquals(0, bar.getProgress());
        assertEquals(13, share.getTextSize());
        // A drag to the right edge moves the bar to progress 3, which stores 19; these two pairs
        // fix which sizes the bar's two ends map to.
        touch(bar, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(3, bar.getProgress());
        assertEquals(19, share.getTextSize());
    }

    @Test
    public void bubbleStylesAndColoursArePreviewedAndStored() {
        share.putBubbleMe(R.drawable.bubble_me_3);
        ActivityBubble activity = Robolectric.buildActivity(ActivityBubble.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp);
        // The stored style bubble_me_3 opens the pager on page 2, and turning to page 1 stores the
        // me and you styles numbered 2, so page i pairs with style i + 1 in both checks.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.drawable.bubble_me_2, share.getBubbleMe());
        assertEquals(R.drawable.bubble_you_2, share.getBubbleYou());

        layout(activity);
        View me = activity.findViewById(R.id.colorPicker_me);
        View you = activity.findViewById(R.id.colorPicker_you);
        touch(me, me.getWidth(), me.getHeight() / 2f);   // 0 degrees: red
        touch(you, 0, you.getHeight() / 2f);             // 180 degrees: cyan
        // Runs the work the pickers post, so the previews and the stored colours have changed
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, textColor(activity.findViewById(R.id.me_view)));
        assertEquals(Color.CYAN, textColor(activity.findViewById(R.id.you_view)));
        assertEquals(Color.RED, share.getColorTextMe());
        assertEquals(Color.CYAN, share.getColorTextYou());
    }

    /**
     * Seeds the host stores, launches MainActivity and taps the settings icon.
     */
    private MainActivity openSettings() throws InterruptedException {
        HostStores.install();
        MainActivity main = HostStores.launch().get();
        main.findViewById(R.id.im_setting).performClick();
        // 600 ms of looper time lets delayed work from the tap run; clearing started activities
        // afterwards means later getNextStartedActivity calls see only intents from the test's own
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Measures and lays out the whole window at exactly 480 by 800; without it views have zero
     * width and height, and touches at getWidth or getHeight / 2 would all land at 0.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** A finger put down, moved and lifted at one point of the view. */
    private static void touch(View view, float x, float y) {
        // All three events share one timestamp and one point with no meta state, so the view sees
        // a press, move and release at (x, y).
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    private static int textColor(View message) {
        // Reads the current text colour of the TextBlur that the message view holds under id 2.
        return ((TextBlur) message.findViewById(2)).getTvContent().getCurrentTextColor();
    }
}
