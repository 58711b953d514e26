/*
 * Emoji picker with a horizontal row of pack tabs above a four-column grid of images from the
 * selected pack. Tabs come from four fixed asset folders plus one per downloaded pack folder under
 * the app's external-storage ".emoji" directory. Choosing a tab refills the shared arrEmoji list
 * from either the assets or that folder and notifies the grid adapter. Tapping a grid cell loads
 * the image as a Bitmap with Glide and hands it to the registered EmojiResult. The add button
 * opens ActivityDownloadEmoji with the current tabs as JSON, and a successful return rebuilds the
 * tabs.
 */
package com.elvelix.apple.os12.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.elvelix.apple.os12.ActivityDownloadEmoji;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterEmoji;
import com.elvelix.apple.os12.adapter.AdapterEmojiTab;
import com.elvelix.apple.os12.item.ItemEmoji;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentEmoji extends Fragment implements View.OnClickListener, AdapterEmojiTab.EmojiTitleOnlick, AdapterEmoji.EmojiClick {

    private EmojiResult emojiResult;

    public void setEmojiResult(EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }

    private ArrayList<String> arrEmoji;
    private ArrayList<ItemEmoji> arrTitle;
    private AdapterEmoji emojiAdapter;
    private AdapterEmojiTab emojiTitleAdapter;
    /**
     * Root folder of downloaded packs, one subfolder per pack, built in onCreate from the external
     * storage directory and the package name.
     */
    private String path;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrEmoji = new ArrayList<>();
        arrTitle = new ArrayList<>();
        if (getContext() != null)
            path = Environment.getExternalStorageDirectory() + "/Android/data/" + getContext().getPackageName() + "/.emoji";
        initArrTitle();
    }

    /**
     * Rebuilds the tab list from scratch, resets the selection to the first asset tab and loads
     * that tab's images. It is called from onCreate and after a download returns. Only the first
     * fixed entry is created with its choose flag set, so exactly one tab is selected afterwards.
     */
    private void initArrTitle() {
        if (arrTitle == null)
            arrTitle = new ArrayList<>();
        else arrTitle.clear();
        // Fixed tabs pass null as link_file_data, which onItemTitleEmoji uses to read them from
        // assets rather than from disk.
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji2/smiley_emo_005.png", "emoji2", null, true));
        arrTitle.add(new ItemEmoji("file:///android_asset/buble/adult_emo_217.png", "buble", null, false));
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji3/1.png", "emoji3", null, false));
        arrTitle.add(new ItemEmoji("file:///android_asset/emoji1/hqemoji001.png", "emoji1", null, false));

        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    File[] packFiles = f.listFiles();
                    // A pack folder needs at least two entries to appear. Its tab icon is the
                    // first entry if that is a file, otherwise the second.
                    if (packFiles != null && packFiles.length > 1) {
                        String link = packFiles[0].isFile() ? packFiles[0].getPath() : packFiles[1].getPath();
                        // Downloaded packs pass an empty string instead of null, which marks them
                        // as on-disk packs. The folder name doubles as the pack name that
                        // getEmojiFromFile later resolves under path.
                        arrTitle.add(new ItemEmoji(link, f.getName(), "", false));
                    }
                }
            }
        }
        // On the first call from onCreate the adapters don't exist yet, so these null checks let
        // the lists be filled before onViewCreated wraps them.
        if (emojiTitleAdapter != null)
            emojiTitleAdapter.notifyDataSetChanged();
        getEmojiFromAssets("emoji2");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.im_add_emoji).setOnClickListener(this);
        RecyclerView rvTitle = view.findViewById(R.id.rv_title);
        rvTitle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        emojiTitleAdapter = new AdapterEmojiTab(arrTitle, this);
        rvTitle.setAdapter(emojiTitleAdapter);

        RecyclerView rv = view.findViewById(R.id.rv_emoji);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        emojiAdapter = new AdapterEmoji(arrEmoji, this);
        rv.setAdapter(emojiAdapter);
    }

    private void getEmojiFromAssets(String path) {
        arrEmoji.clear();
        if (getContext() != null)
            try {
                String[] files = getContext().getAssets().list(path);
                if (files != null && files.length > 0) {
                    for (String file : files)
                        arrEmoji.add("file:///android_asset/" + path + "/" + file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (emojiAdapter != null) emojiAdapter.notifyDataSetChanged();
    }

    private void getEmojiFromFile(String packName) {
        arrEmoji.clear();
        File file = new File(this.path + "/" + packName);
        File[] files = file.listFiles();
        // A folder is read only if it has more than one entry, and subfolders are skipped so that
        // only files reach the grid.
        if (files != null && files.length > 1) {
            for (File f : files)
                if (f.isFile()) arrEmoji.add(f.getPath());
        }
        if (emojiAdapter != null) emojiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(), ActivityDownloadEmoji.class);
        // The current tabs are serialised with Gson under the "data" extra. Request code 10 is the
        // one matched in onActivityResult.
        i.putExtra("data", new Gson().toJson(arrTitle));
        startActivityForResult(i, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the tabs as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 10)
            initArrTitle();
    }

    @Override
    public void onItemTitleEmoji(int pos) {
        // Tapping the already selected tab does nothing. Otherwise the first selected tab found is
        // cleared and the tapped one is marked. Its images then load from assets or from disk,
        // depending on whether link_file_data is null.
        if (!arrTitle.get(pos).isChoose()) {
            for (ItemEmoji item : arrTitle) {
                if (item.isChoose()) {
                    item.setChoose(false);
                    break;
                }
            }
            arrTitle.get(pos).setChoose(true);
            emojiTitleAdapter.notifyDataSetChanged();
            if (arrTitle.get(pos).getLink_file_data() == null)
                getEmojiFromAssets(arrTitle.get(pos).getName_emoji());
            else getEmojiFromFile(arrTitle.get(pos).getName_emoji());
        }
    }

    @Override
    public void onEmojItemClick(int pos) {
        if (getContext() != null) {
            // submit() runs the load asynchronously. On success the listener passes the bitmap to
            // emojiResult. Returning false in both callbacks keeps Glide's normal handling, so a
            // failed load delivers nothing.
            Glide.with(getContext()).asBitmap().load(arrEmoji.get(pos)).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    emojiResult.onEmojiImage(resource);
                    return false;
                }
            }).submit();
        }
    }

    public interface EmojiResult {
        void onEmojiImage(Bitmap bitmap);
    }
}
