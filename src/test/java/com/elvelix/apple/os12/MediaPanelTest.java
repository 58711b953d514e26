/*
 * Robolectric tests for the media panel under the conversation's input. They cover the camera
 * tiles that start the capture and gallery intents, the store tabs that switch a ViewPager between
 * paint, emoji and contact pages, and the paint activity whose PNG result becomes the outgoing
 * attachment. Each test seeds the providers through HostStores, opens the one thread with
 * openThread, and then reaches the conversation through the fragment in R.id.fm. The main looper
 * only moves when idle is called, so every tap first forces a 480x800 layout to create the list
 * rows and then runs the tasks the click posted. The until helper polls for work that finishes off
 * the main thread.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvelix.apple.os12.custom.ImageSend;
import com.elvelix.apple.os12.custom.paint.PaintView;
import com.elvelix.apple.os12.item.ItemColor;
import com.elvelix.apple.os12.until.ShareMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaPanelTest {

    /**
     * Seeded both as the contact's number and as the thread's address; the contacts page must
     * insert it as "(Ann:" + ANN + ")".
     */
    private static final String ANN = "+15551230001";

    @After
    public void tearDown() {
        // Glide keeps a static singleton tied to the application that first used it, so it is torn
        // down after every test and the next test's application builds its own.
        Glide.tearDown();
    }

    @Test
    public void galleryTilesStartCameraAndPickerAndStoreTabsInsertContactAndEmoji() throws Exception {
        MainActivity main = openThread();
        View v = main.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        RecyclerView bottom = v.findViewById(R.id.rv_bottom);
        // Puts the bottom list in camera mode: row 0 is the capture tile and row 1 the gallery
        // tile.
        v.findViewById(R.id.im_camera).performClick();
        tap(main, bottom, 0, R.id.im_item_image);
        // getNextStartedActivity removes the intent it returns, so each assertion checks only the
        // activity started by the tap just before it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
        tap(main, bottom, 1, R.id.im_item_image);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        v.findViewById(R.id.im_store).performClick();
        // Store mode shows three tabs; tab 0 leads to painting, tab 1 to emoji and tab 2 to
        // contacts, as the taps below use them.
        assertEquals(3, bottom.getAdapter().getItemCount());
        ViewPager vp = v.findViewById(R.id.vp);
        tap(main, bottom, 2, R.id.im_store);
        assertEquals(View.VISIBLE, vp.getVisibility());
        assertEquals(2, vp.getCurrentItem());
        RecyclerView contacts = vp.findViewById(R.id.rv_fragment);
        // The contacts adapter is attached only after its data has loaded off the main thread, so
        // the test polls instead of tapping at once.
        until(() -> contacts.getAdapter() != null);
        // An id of 0 clicks the row itself; picking a contact must write its tag into the chat
        // input.
        tap(main, contacts, 0, 0);
        EditText chat = v.findViewById(R.id.edt_chat);
        assertEquals("(Ann:" + ANN + ")", chat.getText().toString());
        chat.setText("");
        // Back on the contacts page after the paint page rebuilt its view, Ann shows once.
        tap(main, bottom, 0, R.id.im_store);
        // 50 frames of 16 ms move the clock about 800 ms while the slide to page 0 runs.
        for (int i = 0; i < 50; i++) {
            idle(16);
            vp.computeScroll(); // as each drawn frame does, so the slide ends
        }
        tap(main, bottom, 2, R.id.im_store);
        RecyclerView again = vp.findViewById(R.id.rv_fragment);
        // The pager dropped the contacts page's view while page 0 was shown, so a new RecyclerView
        // stands here; its single row proves the reload did not add Ann a second time.
        assertTrue(again != contacts);
        until(() -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getItemCount());

        tap(main, bottom, 1, R.id.im_store);
        RecyclerView emoji = vp.findViewById(R.id.rv_emoji);
        // The emoji page has one item for each file in the emoji2 assets folder.
        assertEquals(main.getAssets().list("emoji2").length, emoji.getAdapter().getItemCount());
        ImageSend send = v.findViewById(R.id.im_image_sent);
        tap(main, emoji, 0, R.id.im_item_info);
        // The emoji bitmap reaches ImageSend off the main thread, so the test waits for it and
        // then idles once to run the posted visibility change.
        until(() -> send.getBitmap() != null);
        idle(0);
        assertEquals(View.VISIBLE, send.getVisibility());
        ImageView sent = v.findViewById(R.id.im_sent);
        // With an attachment present the send icon switches to ic_sent; the shadow drawable
        // records the resource it was inflated from.
        assertEquals(R.drawable.ic_sent, shadowOf(sent.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bigPaintDrawsInARecolouredSwatchAndItsPngBecomesTheAttachment() throws Exception {
        MainActivity main = openThread();
        View v = main.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        v.findViewById(R.id.im_store).performClick();
        // Tab 0 shows the small paint page, whose rl_open starts ActivityPaint for a result.
        tap(main, v.findViewById(R.id.rv_bottom), 0, R.id.im_store);
        v.findViewById(R.id.rl_open).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the started intent, so the paint activity is built by hand from
        // that intent.
        ActivityPaint paint = Robolectric.buildActivity(ActivityPaint.class, started.intent).setup().get();
        layout(paint);
        paint.findViewById(R.id.c2).performClick();
        // The chosen swatch is read back through a new ShareMessage, so the choice is stored and
        // not only shown: c2 is index 1 of the colour list.
        assertTrue(new ShareMessage(paint).getArrColor().get(1).isChoose());

        paint.findViewById(R.id.c3).performLongClick();
        View picker = paint.findViewById(R.id.colorPickerView);
        layout(paint);
        // After the long press shows the picker, it is laid out again and touched at its top
        // centre; Done then saves that colour into swatch c3 (index 2) and selects it.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, 0);
        paint.findViewById(R.id.tv_done).performClick();
        ItemColor c3 = new ShareMessage(paint).getArrColor().get(2);
        assertTrue(c3.isChoose());
        assertEquals(0xFF00FFFF, c3.getColor());

        View canvas = ((PaintView) paint.findViewById(R.id.paint_layout)).getMyPaint();
        View send = paint.findViewById(R.id.im_sent_big);
        // A stroke from (20, 20) to (200, 200) with the recoloured swatch; drawing enables the big
        // send button.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 200);
        assertTrue(send.isShown() && send.isEnabled());
        send.performClick();
        // Sending read and cleared the canvas under the finger, which goes on moving.
        touch(canvas, MotionEvent.ACTION_MOVE, 210, 210);
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        Intent result = shadowOf(paint).getResultIntent();
        // The result carries the drawing as PNG bytes under "data"; at least one decoded pixel
        // must have the swatch colour.
        Bitmap png = BitmapFactory.decodeByteArray(result.getByteArrayExtra("data"), 0, result.getByteArrayExtra("data").length);
        int[] px = new int[png.getWidth() * png.getHeight()];
        png.getPixels(px, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        assertTrue(Arrays.stream(px).anyMatch(p -> p == 0xFF00FFFF));

        // The result is delivered back to MainActivity for the same request intent, and the
        // drawing becomes the pending attachment.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertNotNull(((ImageSend) v.findViewById(R.id.im_image_sent)).getBitmap());
    }

    /** Launches the app with Ann's thread and taps its row; storage and camera are granted. */
    private static MainActivity openThread() throws InterruptedException {
        HostStores.install();
        HostStores.contact("Ann", ANN);
        HostStores.sms(ANN, "hi", 1000, 1, true);
        // The permissions are granted before launch, so the camera and gallery tiles act without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = HostStores.launch().get();
        RecyclerView rv = main.findViewById(R.id.rv_thread);
        tap(main, rv, 0, R.id.item_thread);
        // 600 ms of clock lets the conversation's opening transition finish before the caller
        // looks for its views.
        idle(600);
        return main;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; the same helper sends each single step
        // of a gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact 480x800 specs give every view a real size, which RecyclerView needs before it
        // creates any row children.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Lays out the screen and clicks the view with the id (0: the row itself) in the list's row. */
    private static void tap(MainActivity main, RecyclerView rv, int row, int id) {
        layout(main);
        // getChildAt counts attached children, which matches adapter positions only while the list
        // is not scrolled.
        View child = rv.getChildAt(row);
        (id == 0 ? child : child.findViewById(id)).performClick();
        // Runs the tasks the click posted without moving the clock.
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 tries of 20 ms real sleep plus a looper pass, about 4 s; the final assertion
        // fails the test if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }
}
