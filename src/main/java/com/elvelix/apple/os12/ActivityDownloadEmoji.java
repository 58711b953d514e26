/*
 * Shows a downloadable emoji catalogue and the user's owned emoji in two tabs sharing one list
 * view. A background thread reads the catalogue as JSON from the network and drops entries already
 * owned. It then messages the handler, which opens the catalogue tab and closes the loading
 * dialog. Buying spends one stored coin per download, and the download callback moves the entry
 * from the catalogue to the owned list. Deleting an owned entry removes its files on a thread and
 * then messages the handler. Rewarded video ads add coins.
 */
package com.elvelix.apple.os12;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.dowloadcomple.DialogLoad;
import com.download.dowloadcomple.DownloadManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvelix.apple.os12.adapter.AdapterAllEmoji;
import com.elvelix.apple.os12.dialog.DialogDelete;
import com.elvelix.apple.os12.item.ItemEmoji;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class ActivityDownloadEmoji extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RewardedVideoAdListener {

    private TextView tvAll, tvYour, tvNotInternet, tvCoin;
    /**
     * posDownload holds the tapped catalogue index, because the download callback receives only a
     * path and uses this index to find the entry.
     */
    private int idTabClick, posDownload;
    private View vAll, vYour;
    private Handler handler;
    private ArrayList<ItemEmoji> arrAll;
    private ArrayList<ItemEmoji> arrYour;
    private AdapterAllEmoji allEmojiAdapter;
    private ListView lv;
    private String path;
    private DownloadManager downloadManager;
    private boolean loaded;
    private DialogLoad dialogLoad;
    private ShareMessage share;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_download);

        share = new ShareMessage(this);

        // Emoji files live in a hidden ".emoji" folder under the app's directory on external
        // storage. Deletion builds each file path by appending the emoji name.
        path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.emoji";

        // onNewIntent is called directly so the owned list from the launching intent is parsed
        // before the views and the load thread use arrYour.
        onNewIntent(getIntent());

        initView();

        // Stays false until the first handler message, which is what lets the tabs respond to
        // clicks.
        loaded = false;

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 2 follows a deletion and carries the owned index to drop. Any other
                // message means the catalogue load finished; 3 means it failed.
                if (msg.what == 2) {
                    arrYour.remove(msg.arg1);
                    allEmojiAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                } else {
                    setTab(R.id.tv_all_emoji);
                    loaded = true;
                    dialogLoad.cancel();
                    // Offline, the no-internet label already says why the list is empty.
                    if (msg.what == 3 && Untils.isNetworkAvailable(ActivityDownloadEmoji.this)) {
                        Toast.makeText(ActivityDownloadEmoji.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // Started once the handler exists, since its thread reports through it.
        getData();

        downloadManager = new DownloadManager(this, path,
                new DownloadManager.CheckDataDownload() {
                    @Override
                    public void checkData(String path) {

                        // The coin is spent only when the download manager calls back, and the
                        // shown count is re-read from storage.
                        share.putCoin(share.getCoin() - 1);

                        tvCoin.setText(share.getCoin() + "");

                        ItemEmoji item = arrAll.get(posDownload);

                        // The owned copy keeps the thumbnail and name with a null third field,
                        // marked chosen. Removing the entry from the catalogue stops it being
                        // bought twice.
                        arrYour.add(new ItemEmoji(item.getImage_thumb_theme(), item.getName_emoji(), null, true));

                        arrAll.remove(posDownload);

                        allEmojiAdapter.notifyDataSetChanged();

                        // RESULT_OK tells the caller that the owned set changed.
                        setResult(RESULT_OK);
                    }
                });

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            // The "data" extra holds a JSON array of ItemEmoji. An absent or empty extra leaves
            // arrYour as it was.
            if (data != null && !data.isEmpty()) {
                Type type = new TypeToken<ArrayList<ItemEmoji>>() {
                }.getType();
                Gson gson = new Gson();
                arrYour = gson.fromJson(data, type);
            }
        }
        // With no data the owned list starts empty. Otherwise every parsed item is marked chosen.
        if (arrYour == null) {
            arrYour = new ArrayList<>();
        } else {
            for (ItemEmoji item : arrYour) {
                item.setChoose(true);
            }
        }
    }

    private void getData() {
        dialogLoad = new DialogLoad(this, "Loading...");
        dialogLoad.show();
        // arrAll is created before the thread starts, so the handler never shows a null list, even
        // when the load fails.
        arrAll = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    StringBuilder sbData = new StringBuilder();
                    URL url = new URL("https://files.example/emoji/list.txt");
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            sbData.append(temp);
                        }
                    }

                    // An empty response, or a parse giving null or no items, leaves the catalogue
                    // empty but still counts as success and sends message 1.
                    if (sbData.length() > 0) {
                        Type type = new TypeToken<ArrayList<ItemEmoji>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<ItemEmoji> arr = gson.fromJson(sbData.toString(), type);
                        if (arr != null && arr.size() > 0) {
                            arrAll.addAll(arr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the owned-name filter and the final message still run, so the
                    // loading dialog always closes.
                    failed = true;
                }

                // The loop walks backwards so that removing index i cannot shift entries not yet
                // checked. For example, with arrAll [a, b, c] and b owned: i=2 keeps c, i=1
                // removes b, i=0 keeps a.
                for (int i = arrAll.size() - 1; i >= 0; i--) {
                    for (ItemEmoji e : arrYour) {
                        if (arrAll.get(i).getName_emoji().equals(e.getName_emoji())) {
                            arrAll.remove(i);
                            break;
                        }
                    }
                }

                handler.sendEmptyMessage(failed ? 3 : 1);
            }
        }).start();
    }

    private void initView() {
        tvNotInternet = (TextView) findViewById(R.id.tv_no_internet);
        tvAll = (TextView) findViewById(R.id.tv_all_emoji);
        tvYour = (TextView) findViewById(R.id.tv_your_emoji);
        vAll = findViewById(R.id.v_all_emoji);
        vYour = findViewById(R.id.v_your_emoji);
        tvAll.setOnClickListener(this);
        tvYour.setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);

        findViewById(R.id.ll_coin).setOnClickListener(this);

        tvCoin = (TextView) findViewById(R.id.tv_num_coin);
        tvCoin.setText(share.getCoin() + "");
    }

    /**
     * Each tab switch builds a new adapter directly over the given list. Later changes to that
     * list show once notifyDataSetChanged is called on allEmojiAdapter.
     */
    private void setListView(ArrayList<ItemEmoji> arrEmoji) {
        if (allEmojiAdapter != null) {
            allEmojiAdapter = null;
            lv.setAdapter(null);
        }
        allEmojiAdapter = new AdapterAllEmoji(this, R.layout.item_emoji_download, arrEmoji);
        lv.setAdapter(allEmojiAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_all_emoji:
            case R.id.tv_your_emoji:
                // Before the first load message, tab clicks are ignored, so the catalogue is never
                // shown half filled.
                if (loaded)
                    setTab(v.getId());
                break;
            case R.id.ll_coin:
                loadRewardedVideoAd();
                break;
        }
    }

    private void setTab(int id) {
        // idTabClick is what onItemClick checks to decide whether a tap deletes an owned item or
        // buys a catalogue item.
        idTabClick = id;
        if (id == R.id.tv_all_emoji) {
            tvAll.setBackgroundColor(getResources().getColor(R.color.color_header_thread));
            vAll.setBackgroundColor(getResources().getColor(R.color.color_edit));
            tvYour.setBackgroundColor(Color.WHITE);
            vYour.setBackgroundColor(Color.WHITE);
            // When offline on the catalogue tab, the list is hidden behind the no-internet label.
            // Switching to the owned tab shows the list again and hides the label.
            if (!Untils.isNetworkAvailable(this)) {
                tvNotInternet.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
            setListView(arrAll);
        } else {
            tvYour.setBackgroundColor(getResources().getColor(R.color.color_header_thread));
            vYour.setBackgroundColor(getResources().getColor(R.color.color_edit));
            tvAll.setBackgroundColor(Color.WHITE);
            vAll.setBackgroundColor(Color.WHITE);
            tvNotInternet.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            setListView(arrYour);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (idTabClick == R.id.tv_your_emoji) {
            // The first four owned items, positions 0 to 3, cannot be deleted: a tap on position 5
            // asks for confirmation, while a tap on position 2 does nothing.
            if (position > 3) {
                new DialogDelete(this, new DialogDelete.DialogResult() {
                    @Override
                    public void onOk() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // position was fixed when the item was clicked, so the file path
                                // and the removal both use that index. The row is dropped by the
                                // handler, on the UI thread that the list reads from.
                                String pathName = path + "/" + arrYour.get(position).getName_emoji();
                                File file = new File(pathName);
                                if (file.exists()) {
                                    deleteRecursive(file);
                                }
                                handler.obtainMessage(2, position, 0).sendToTarget();
                            }
                        }).start();
                    }
                }).show();
            }
        } else {
            // With at least one coin, the tap starts a download named after the emoji and the coin
            // is charged in the callback. With none, the dialog offers a rewarded video instead.
            if (share.getCoin() > 0) {
                posDownload = position;
                downloadManager.downloadFileid(arrAll.get(position).getLink_file_data(), arrAll.get(position).getName_emoji());
            } else {
                new DialogDelete(this, "Watch Video", new DialogDelete.DialogResult() {
                    @Override
                    public void onOk() {
                        loadRewardedVideoAd();
                    }
                }).show();
            }
        }
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first, since File.delete removes a directory only once it is empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    private void loadRewardedVideoAd() {
        // An ad that is already cached plays at once. Otherwise the loading dialog stays up until
        // the load succeeds or fails, and either callback closes it.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            dialogLoad.show();
            mRewardedVideoAd.loadAd(getString(R.string.vi),
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (dialogLoad.isShowing()) {
            dialogLoad.cancel();
        }
        // The ad plays as soon as it loads, so the tap that asked for it needs no second tap.
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Each reward adds one coin, stores it and then refreshes the shown count.
        share.putCoin(share.getCoin() + 1);
        tvCoin.setText(share.getCoin() + "");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        if (dialogLoad.isShowing()) {
            dialogLoad.cancel();
        }
        // A failed ad load only closes the dialog and shows a toast, so the coin count is
        // unchanged.
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

}
