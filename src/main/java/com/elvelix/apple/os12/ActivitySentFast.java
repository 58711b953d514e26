/*
 * Quick-reply screen for one conversation, opened with a "thread_id" extra. onNewIntent marks that
 * thread read, clears its notification, and loads the thread and today's messages from Realm; it
 * finishes the activity when no thread is found. onCreate builds the view only if a thread was
 * loaded. Sending non-empty text runs a klinker Transaction on a worker thread and finishes at
 * once, while the camera and store buttons hand the thread over to MainActivity. MMS settings come
 * from Settings, and default APNs are set up when no MMSC is stored.
 */
package com.elvelix.apple.os12;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elvelix.apple.os12.adapter.AdapterMessageContent;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.until.GetMessage;
import com.elvelix.apple.os12.until.Settings;
import com.elvelix.apple.os12.until.Untils;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class ActivitySentFast extends AppCompatActivity implements View.OnClickListener {
    private Realm realm;
    private ItemThreadMessage itemThreadMessage;
    private Settings settings;
    private RecyclerView lv;
    private EditText edt;
    /**
     * Thread id from the intent, or -1 when the extra is absent.
     */
    private long threadId;
    /**
     * Live Realm results read by the adapter and by the delayed scroll. They are usable only while
     * realm is open.
     */
    private RealmResults<ItemMessage> arr;
    private InterstitialAd mInterstitialAd;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);
        realm = Realm.getDefaultInstance();
        onNewIntent(getIntent());
        // no thread could be loaded; the activity is already finishing
        if (itemThreadMessage == null) {
            return;
        }
        initView();
        initSettings();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fu));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initSettings() {
        settings = Settings.get(this);
        // A null or empty MMSC triggers APN setup. Its callback replaces settings with
        // Settings.get(this, true), so a send whose worker thread runs after that reads the new
        // object.
        if (TextUtils.isEmpty(settings.getMmsc())) {
            initApns();
        }
    }

    private void initApns() {
        ApnUtils.initDefaultApns(this, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                settings = Settings.get(ActivitySentFast.this, true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent loads nothing and leaves the activity open. onCreate still returns early,
        // because itemThreadMessage stays null.
        if (intent != null) {
            threadId = intent.getLongExtra("thread_id", -1);
            if (threadId != -1) {
                GetMessage.readAllThreadMessage(this, threadId);
                // The notification id is the thread id narrowed to int.
                Untils.removeNotification(ActivitySentFast.this, (int) threadId);
                itemThreadMessage = ThreadHelper.getThreadMessage(realm, threadId);

                if (itemThreadMessage != null) {
                    ThreadHelper.readThread(realm, itemThreadMessage);
                    // messages since the start of today
                    Calendar calendar = Calendar.getInstance();
                    // Example: a current time of 15:42:10.500 becomes 00:00:00.000 on the same
                    // local day, and that instant in milliseconds is what the query receives.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    arr = MessageHelper.getAllMessageToDay(realm, threadId, calendar.getTimeInMillis());
                    return;
                }
            }

            // Reached when the id is -1 or the thread is not in Realm.
            finish();
        }
    }

    private void initView() {
        TextView tv_name = findViewById(R.id.tv_name);
        lv = findViewById(R.id.rv_message);
        edt = findViewById(R.id.edt_chat);
        findViewById(R.id.im_camera).setOnClickListener(this);
        findViewById(R.id.im_store).setOnClickListener(this);
        findViewById(R.id.im_sent).setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);

        // The title falls back from the contact name, to the number, to the app name.
        if (itemThreadMessage.getName() != null && !itemThreadMessage.getName().isEmpty())
            tv_name.setText(itemThreadMessage.getName());
        else if (itemThreadMessage.getNumber() != null)
            tv_name.setText(itemThreadMessage.getNumber());
        else
            tv_name.setText(getResources().getString(R.string.app_name));

        AdapterMessageContent messageContent = new AdapterMessageContent(arr, true, 0, null);
        lv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lv.setAdapter(messageContent);

        // The scroll to the newest message is delayed 700 ms so the list has been laid out first.
        // onDestroy cancels it, since it reads results of the Realm closed there.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.scrollToPosition(arr.size() - 1);
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null when onCreate returned before initView, which happens when no thread was
        // loaded.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        realm.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_store:
            // Both buttons leave for MainActivity with the same thread_id and close this screen.
            case R.id.im_camera:
                showAds();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("thread_id", threadId);
                startActivity(intent);
                finish();
                break;
            case R.id.im_sent:
                final String text = edt.getText().toString();
                // Empty text is ignored: no ad is shown, nothing is sent, and the screen stays
                // open.
                if (!text.isEmpty()) {
                    showAds();
                    final String num = itemThreadMessage.getNumber();
                    final Context context = this;
                    // Final locals carry the text, number and context into the worker thread,
                    // while settings is read as a field when the thread runs. The activity
                    // finishes right after start() and does not wait for the send.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.setAddress(num);
                            message.setText(text);
                            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                            // Before Lollipop the MMSC, proxy and port from Settings are passed
                            // on. From Lollipop on they are left unset.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                sendSettings.setMmsc(settings.getMmsc());
                                sendSettings.setProxy(settings.getMmsProxy());
                                sendSettings.setPort(settings.getMmsPort());
                            }
                            sendSettings.setUseSystemSending(true);
                            Transaction sendTransaction = new Transaction(context, sendSettings);
                            sendTransaction.sendNewMessage(message, threadId);
                            // Sent through the activity context once sendNewMessage returns.
                            context.sendBroadcast(new Intent("START_SMS"));
                        }
                    });
                    thread.start();
                    finish();
                }
                break;
            case R.id.im_close:
                showAds();
                finish();
                break;
        }
    }

    /**
     * The ad shows only once it has loaded, and the load is not retried.
     */
    private void showAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
