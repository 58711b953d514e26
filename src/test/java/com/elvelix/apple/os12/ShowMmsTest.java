/*
 * Seeds an MMS into the host stores, syncs it into Realm by launching the app, and opens
 * ActivityShowMms on it through open. The image test builds a PNG from a new bitmap. It then
 * checks the decoded preview, the file the save button writes, and the share intent, running
 * Android's own leave-process checks on that intent. The audio test adds an audio part and gives
 * the shadow player fake media info so it can prepare. It then toggles play and pause and checks
 * that destroying the activity releases the player.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import com.elvelix.apple.os12.item.ItemMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ShowMmsTest {

    /**
     * Sender number for every seeded MMS.
     */
    private static final String ANN = "+15551230001";

    @Test
    public void imageMmsShowsTheImageSavesItAndSharesIt() throws Exception {
        HostStores.install();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HostStores.mms(ANN, "look", png.toByteArray(), 1000, 1);
        ActivityShowMms show = open().get();

        ImageView im = show.findViewById(R.id.im);
        assertEquals(View.VISIBLE, im.getVisibility());
        // A width of 40 shows the preview was decoded from the seeded PNG, whose bitmap was 40 by
        // 30.
        assertEquals(40, ((BitmapDrawable) im.getDrawable()).getBitmap().getWidth());

        show.findViewById(R.id.im_save).performClick();
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        // Saving puts exactly one non-empty file under Messages/image on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Messages/image").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        show.findViewById(R.id.im_share).performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Android's own check on an intent that leaves the app, with file-Uri death on as for a
        // target of 24 or later: a file:// Uri throws FileUriExposedException.
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            // The platform runs these two steps when an intent is started: the stream Uri is
            // copied into ClipData, where prepareToLeaveProcess finds it. Working on a copy leaves
            // the chooser unchanged for the checks below.
            Intent leaving = new Intent(chooser);
            Intent.class.getMethod("migrateExtraStreamToClipData", Context.class).invoke(leaving, show);
            Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(leaving, show);
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri with a read grant, and reading it yields as many
        // bytes as the saved file holds.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = show.getContentResolver().openInputStream(stream)) {
            assertEquals(saved[0].length(), in.readAllBytes().length);
        }
    }

    @Test
    public void audioMmsPlaysAndPauses() throws Exception {
        HostStores.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Creates a message with no text and no image. The returned id addresses it in the mms
        // part table, where an audio part with three bytes is then added.
        long id = HostStores.mms(ANN, null, null, 1000, 1);
        ContentValues v = new ContentValues();
        v.put("ct", "audio/mpeg");
        try (OutputStream out = cr.openOutputStream(cr.insert(Uri.parse("content://mms/" + id + "/part"), v))) {
            out.write(new byte[]{1, 2, 3});
        }
        // Every data source reports 1000 ms duration and 0 ms preparation delay, so the shadow
        // player can prepare the three bytes above without decoding them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<ActivityShowMms> controller = open();
        ActivityShowMms show = controller.get();

        ImageView play = show.findViewById(R.id.im_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Each tap flips the button between the pause and play icons.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Leaving the viewer gives the player back.
        MediaPlayer player = ReflectionHelpers.getField(show, "mediaPlayer");
        controller.pause().stop().destroy();
        // END is the state the shadow player reaches once release has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Syncs the store into Realm by launching the app, then opens the viewer as a message tap does. */
    private static ActivityController<ActivityShowMms> open() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostStores.launch();
        Realm realm = Realm.getDefaultInstance();
        // Each test seeds exactly one message, so the first ItemMessage is the MMS.
        ItemMessage mms = realm.where(ItemMessage.class).findFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowMms.class);
        intent.putExtra("data", mms.getId());
        intent.putExtra("data1", mms.getThreadId());
        // The ids are copied into the intent before the Realm is closed, since managed objects
        // can't be read after close.
        realm.close();
        return Robolectric.buildActivity(ActivityShowMms.class, intent).setup();
    }
}
