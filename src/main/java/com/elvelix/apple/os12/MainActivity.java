/*
 * Entry screen that starts ServiceMessage and then either passes control to the sync screen or
 * hosts the app's fragments. When it hosts them, a thread-list fragment fills container R.id.fm
 * and message fragments are added on top of it. onNewIntent routes "send to" URIs and thread_id
 * extras to the thread list. showRate counts fragments shown minus back presses, and when it drops
 * to zero, the rate dialog or finish replaces the default back handling. The Realm instance opened
 * here is shared through getRealm and closed in onDestroy. The ShareMessage "activity run" flag is
 * set while the main layout is up.
 */
package com.elvelix.apple.os12;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.example.mymy.dialog.RateDialog;
import com.google.android.gms.ads.MobileAds;
import com.elvelix.apple.os12.fragment.BaseFragment;
import com.elvelix.apple.os12.fragment.FragmentMessage;
import com.elvelix.apple.os12.fragment.FragmentThread;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.service.ServiceMessage;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;

import io.realm.Realm;

import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity {

    private Realm realm;
    private FragmentThread threadFragment;
    private BaseFragment baseFragment;
    private ShareMessage share;

    /**
     * showFragment adds one and onBackPressed takes one away. The root thread list makes it 1, so
     * the back press that would leave the root screen brings it to 0.
     */
    private int showRate = 0;

    @Override
    @SuppressLint("BatteryLife")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(MainActivity.this, ServiceMessage.class));
        share = new ShareMessage(MainActivity.this);

        if (share.getSync()) {
            // The launch intent rides along, so the sync screen hands it back once done.
            startActivity(new Intent(getIntent()).setClass(MainActivity.this, ActivitySyncMessage.class));
            finish();
        } else {
            setContentView(R.layout.activity_main);
            realm = Realm.getDefaultInstance();
            threadFragment = new FragmentThread();
            // Not placed on the back stack, so the thread list stays as the root. Animator 0
            // matches no case, so no custom animation runs.
            showFragment(threadFragment, false, 0);

            // The launch intent goes through the same routing as later intents. This must come
            // after threadFragment is created, because onNewIntent uses it.
            onNewIntent(getIntent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // Only on API 23 and above, and only when overlay permission is missing, this
                    // opens the system overlay-permission screen for this package with request
                    // code 2.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 2);
                }
            }
            share.putFlagActivityRun(true);

            MobileAds.initialize(MainActivity.this, getString(R.string.app));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getAction() != null) {
                // For a "send to" intent, the text after the last ':' of the data URI is
                // URL-decoded and handed to the thread list; for example, "smsto:%2B123" becomes
                // "+123". The return skips the thread_id check. If decoding throws, a toast
                // appears and the thread_id check still runs.
                if (intent.getAction().equals(Intent.ACTION_SENDTO)) {
                    String data = String.valueOf(intent.getData());
                    try {
                        String num = data.substring(data.lastIndexOf(":") + 1);
                        threadFragment.setNumberIntent(URLDecoder.decode(num, "UTF-8"));
                        return;
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // -1 marks a missing extra, so only intents that carry a thread id open a thread.
            long id = intent.getLongExtra("thread_id", -1);
            if (id != -1) {
                threadFragment.setNumberIntent(id);
            }
        }
    }

    public void showFragment(Fragment fragment, boolean back, int animator) {
        showRate++;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // setCustomAnimations takes enter, exit, popEnter and popExit, so cases 1 to 3 animate
        // only the new fragment's entry and its pop exit. Any other value adds no animation.
        switch (animator) {
            case 1:
                transaction.setCustomAnimations(
                        R.anim.enter_1, 0, 0, R.anim.exit_1_popup
                );
                break;
            case 2:
                transaction.setCustomAnimations(
                        R.anim.enter_b2t, 0, 0, R.anim.exit_t2b
                );
                break;
            case 3:
                transaction.setCustomAnimations(
                        R.anim.enter_t2b, 0, 0, R.anim.exit_b2t
                );
                break;
        }
        // Added rather than replaced, so the fragments beneath stay in the container under the new
        // one.
        transaction.add(R.id.fm, fragment);
        if (back) {
            // With back set, a back press pops this fragment instead of reaching the root logic.
            transaction.addToBackStack(fragment.getTag());
        }
        transaction.commit();
    }

    public void showContentMessage(ItemThreadMessage itemThreadMessage) {
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setThreadMessage(itemThreadMessage);
        this.showFragment(fragmentMessage, true, 1);
        // Remembers the newest message fragment, which onBack(2) targets.
        baseFragment = fragmentMessage;
    }

    /**
     * Id 1 replays the enter_1_popup animation on the thread list and id 2 replays it on the last
     * message fragment. Other ids do nothing.
     */
    public void onBack(int id) {
        switch (id) {
            case 1:
                threadFragment.onEnter(R.anim.enter_1_popup);
                break;
            case 2:
                baseFragment.onEnter(R.anim.enter_1_popup);
                break;
        }
    }

    public Realm getRealm() {
        return realm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Untils.checkDefaultApp(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        share.putFlagActivityRun(false);
        // realm stays null when onCreate took the sync branch, hence the check.
        if (realm != null)
            realm.close();
    }

    @Override
    public void onBackPressed() {
        showRate--;
        // At zero, an already-rated state (isRate) finishes at once. Otherwise the dialog appears,
        // and its rate click finishes the activity. If the user dismisses it, the next press makes
        // showRate -1 and falls through to the default back handling.
        if (showRate == 0) {

            RateDialog rateDialog = new RateDialog(MainActivity.this, new RateDialog
                    .RateResult() {
                @Override
                public void onRateClick() {
                    MainActivity.this.finish();
                }
            });
            if (rateDialog.isRate())
                finish();
            else rateDialog.show();
        } else
            super.onBackPressed();
    }
}
