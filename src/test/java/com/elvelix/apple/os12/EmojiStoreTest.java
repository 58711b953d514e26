/*
 * Robolectric tests for the emoji pack store, covering buying a pack for a coin, listing and
 * deleting owned packs, the no-coin video offer, and the downloader refusing a bad zip. open sets
 * up a host activity with FragmentEmoji, sets the coin count, clicks the add button and builds the
 * store from the captured start-for-result intent. It leaves host, fragment and started set so the
 * first test can hand the result back to the panel. Downloads, Glide loads and deletion run off
 * the main thread, so waitFor alternates real sleeps with advancing the main looper.
 */
package com.elvelix.apple.os12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.dowloadcomple.DownloadManager;
import com.elvelix.apple.os12.fragment.media.FragmentEmoji;
import com.elvelix.apple.os12.item.ItemEmoji;
import com.elvelix.apple.os12.until.ShareMessage;
import com.sun.net.httpserver.HttpServer;

import example.files.EmojiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EmojiStoreTest {

    /**
     * Folder where packs are stored; tests seed it and check which folders exist in it.
     */
    private final File packs = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elvelix.apple.os12/.emoji");
    private FragmentActivity host;
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh fragment.
     */
    private FragmentEmoji fragment = new FragmentEmoji();
    /**
     * Kept from open so its intent can be passed back through receiveResult.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void tearDown() {
        // Resets Glide's shared state so one test's loads do not leak into the next.
        Glide.tearDown();
    }

    @Test
    public void storeListsTheCatalogueLessOwnedPacksSellsOneForACoinAndDeletesOwned() throws Exception {
        File lime = new File(packs, "lime");
        lime.mkdirs();
        // A folder with 50 images counts as an owned pack, so lime is missing from the store list
        // below.
        for (int i = 1; i <= 50; i++) new File(lime, i + ".png").createNewFile();
        ActivityDownloadEmoji store = open(1);
        ListView lv = store.findViewById(R.id.lv);
        assertEquals("[cherry, ocean]", names(lv));
        // The thumbnail comes from the server through Glide.
        waitFor(() -> ((ImageView) lv.getChildAt(0).findViewById(R.id.im_item_emoji)).getDrawable() != null);

        // With one coin, clicking cherry buys it: the coin count drops to 0 and its folder ends up
        // with 4 files.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor(() -> new ShareMessage(store).getCoin() == 0);
        assertEquals(4, new File(packs, "cherry").list().length);
        assertEquals("[ocean]", names(lv));
        assertEquals("0", ((TextView) store.findViewById(R.id.tv_num_coin)).getText().toString());

        store.findViewById(R.id.tv_your_emoji).performClick();
        // The owned list holds emoji2, buble, emoji3, emoji1, lime and the newly bought cherry.
        assertEquals("[emoji2, buble, emoji3, emoji1, lime, cherry]", names(lv));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clicking position 3 (emoji1) shows no dialog, while position 4 (lime) opens the delete
        // dialog.
        lv.performItemClick(null, 3, 3);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        lv.performItemClick(null, 4, 4);
        Dialog delete = ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.tv_del).performClick();
        // The sheet slides out, then the worker deletes the folder off the UI thread; a layout
        // meanwhile finds the list as the ListView was told of it.
        for (int i = 0; i < 250 && delete.findViewById(R.id.ll_del).getVisibility() == View.VISIBLE; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Up to 250 × 20 ms = 5 s of real time for the worker to remove the folder.
        for (int i = 0; i < 250 && lime.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
        // Then the handler drops the row.
        waitFor(() -> names(lv).equals("[emoji2, buble, emoji3, emoji1, cherry]"));
        assertFalse(lime.exists());
        // A delete leaves RESULT_OK for the panel that started the store.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());

        // Back in the emoji panel, the tabs are read again from the packs folder.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        RecyclerView tabs = fragment.getView().findViewById(R.id.rv_title);
        // Five tabs, one for each folder that remains after the delete.
        assertEquals(5, tabs.getAdapter().getItemCount());
    }

    @Test
    public void withNoCoinsTheStoreOffersTheVideoAndTheAdNeverFills() throws Exception {
        ActivityDownloadEmoji store = open(0);
        ListView lv = store.findViewById(R.id.lv);
        // With no coins, clicking a pack offers a video instead of buying.
        lv.performItemClick(null, 0, 0);
        Dialog video = ShadowDialog.getLatestDialog();
        TextView watch = video.findViewById(R.id.tv_del);
        assertEquals("Watch Video", watch.getText().toString());
        watch.performClick();
        // Two seconds of looper time for the ad request to fail; the pack stays unbought and the
        // coin count stays 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ShareMessage(store).getCoin());
        assertFalse(new File(packs, "cherry").exists());
    }

    @Test
    public void downloadRefusesAZipEntryLeavingItsFolderAndReportsAFailedDownload() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One normal entry and one whose name climbs out of the pack folder, each one byte long.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"1.png", "../evil.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        // Port 0 lets the system pick a free loopback port, which is read back in the download
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            zip.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        EmojiServer.start();
        List<String> done = new ArrayList<>();
        // done collects each name the manager reports as finished, so it stays empty when every
        // download fails.
        DownloadManager manager = new DownloadManager(Robolectric.setupActivity(Activity.class), packs.getPath(), done::add);

        manager.downloadFileid("http://127.0.0.1:" + server.getAddress().getPort() + "/bad.zip", "bad");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        server.stop(0);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // Neither the escaping entry nor a partial pack folder may be left behind.
        assertFalse(new File(packs, "evil.png").exists());
        assertFalse(new File(packs, "bad").exists());

        // A second download to an unreachable host also ends in one more Error toast.
        manager.downloadFileid("https://files.example/emoji/pack/none.zip", "none");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(done.isEmpty());
    }

    /** Opens the store from the emoji panel's download button, with the given coins. */
    private ActivityDownloadEmoji open(int coins) throws Exception {
        EmojiServer.start();
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        new ShareMessage(host).putCoin(coins);
        fragment.getView().findViewById(R.id.im_add_emoji).performClick();
        started = shadowOf(host).getNextStartedActivityForResult();
        // Built from the intent the fragment actually sent, so the store receives the same extras
        // as in the app.
        ActivityDownloadEmoji store = Robolectric.buildActivity(ActivityDownloadEmoji.class, started.intent).setup().get();
        ListView lv = store.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return store;
    }

    private static String names(ListView lv) {
        List<String> names = new ArrayList<>();
        // Reads every adapter item, not only the visible rows, and returns them in list order as
        // text such as "[cherry, ocean]".
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((ItemEmoji) lv.getItemAtPosition(i)).getName_emoji());
        return names.toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms real sleep plus 100 ms looper time; the final assert fails
        // the test if the condition never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
