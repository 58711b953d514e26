/*
 * A MediaStore query run as an AsyncTask: the constructor stores the application context and the
 * callback, doInBackground fills a list from the DATA column, and onPostExecute passes that list,
 * possibly empty, to the callback.
 */
package com.elvelix.apple.os12.until;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the paths of the device's images, newest first, off the main thread and hands them to
 * the callback on the main thread.
 */
public class LoadImageFromGallery extends AsyncTask<Void, Void, ArrayList<String>> {

    public interface LoadImageResult {
        void onLoadImage(ArrayList<String> arrImages);
    }

    private Context context;
    private LoadImageResult loadImageResult;

    public LoadImageFromGallery(Context context, LoadImageResult loadImageResult) {
        // The application context is kept so the task holds no reference to an activity that may
        // end while the query runs.
        this.context = context.getApplicationContext();
        this.loadImageResult = loadImageResult;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> arr = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // When the query gives no cursor the callback still runs, with an empty list; rows whose
        // path is null are also left out.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) arr.add(path);
            }
            cursor.close();
        }
        return arr;
    }

    @Override
    protected void onPostExecute(ArrayList<String> arrImages) {
        loadImageResult.onLoadImage(arrImages);
    }
}
