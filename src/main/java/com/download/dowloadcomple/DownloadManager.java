/*
 * Fetches a pack from a URL on a worker thread and reports the outcome on the main thread.
 * downloadFileid shows the dialog, starts the thread and posts the result through a Handler on the
 * main looper. download opens the connection and checks the first bytes to choose between unzip
 * and a plain copy. delete clears an earlier pack, and also a half-written one after a failure.
 */
package com.download.dowloadcomple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a pack into dir/name off the main thread while a DialogLoad shows. A zip is unpacked
 * into the folder dir/name, anything else is saved as the file dir/name. Success calls
 * CheckDataDownload.checkData(dir + "/" + name) on the main thread; failure shows "Error".
 */
public class DownloadManager {
    private Context context;
    private String dir;
    private CheckDataDownload checkDataDownload;
    private Handler handler;

    public DownloadManager(Context context, String dir, CheckDataDownload checkDataDownload) {
        this.context = context;
        this.dir = dir;
        this.checkDataDownload = checkDataDownload;
        // The Handler is bound to the main looper, so the dialog, the callback and the Toast run
        // on the UI thread whichever thread posts to it.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once; the result arrives later through checkData or the Toast. The dialog is
     * shown before the thread starts, so it stays up for the whole download.
     */
    public void downloadFileid(final String link, final String name) {
        final DialogLoad dialogLoad = new DialogLoad(context, "Downloading...");
        dialogLoad.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File target = new File(dir, name);
                boolean ok;
                try {
                    download(link, target);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing half written is left behind to pass for a pack.
                    delete(target);
                    ok = false;
                }
                // A final copy is needed because the anonymous Runnable can capture only
                // effectively final locals, and ok is assigned in two branches.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have been closed in the meantime, so it is cancelled only
                        // while it is still showing.
                        if (dialogLoad.isShowing()) dialogLoad.cancel();
                        if (success) checkDataDownload.checkData(dir + "/" + name);
                        else Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void download(String link, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Both timeouts are in milliseconds: 15 s to connect and 30 s between reads. Either one
        // expiring throws an IOException, which takes the error path in downloadFileid.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200, such as 404, becomes an IOException, so the target is
            // deleted and "Error" is shown.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // The old pack goes first, so a zip is not unpacked over a stale folder and a plain
            // file does not collide with a folder of the same name.
            delete(target);
            target.getParentFile().mkdirs();
            // A zip starts with "PK\3\4".
            in.mark(4);
            // The && stops at the first mismatch, so a non-zip may consume fewer than four bytes,
            // and reset undoes whatever was read. A body shorter than four bytes reads -1 and is
            // saved as a plain file.
            boolean isZip = in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
            in.reset();
            if (isZip) {
                unzip(in, target);
            } else {
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }

    private void unzip(InputStream in, File folder) throws IOException {
        // The trailing separator makes the prefix check exact. With root /a/pack/, the path
        // /a/pack2/x fails, where a root of /a/pack would have let it pass.
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        // getNextEntry moves the stream to the next entry's data, so copy(zip, out) below reads
        // only that entry and stops at its end.
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(folder, entry.getName());
            // An entry such as "../x" would land outside the pack's folder.
            if (!file.getCanonicalPath().startsWith(root))
                throw new IOException("Bad zip entry " + entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // An entry can arrive without an entry for its directory, so its parent folders
                // are made here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
        // An empty or broken zip gives no folder.
        if (!folder.isDirectory()) throw new IOException("Empty zip");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion goes only into
        // folders. Children are deleted first because File.delete fails on a folder that is not
        // empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /**
     * checkData is called on the main thread, and only after a download has completed without
     * error.
     */
    public interface CheckDataDownload {
        void checkData(String path);
    }
}
