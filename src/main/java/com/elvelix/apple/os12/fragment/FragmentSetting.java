/*
 * Settings screen whose sound, vibrate and reset actions write to ShareMessage preferences. A coin
 * balance, also stored there, gates the bubble and background options. Coins are earned one per
 * rewarded video: loadRewardedVideoAd shows a ready video or requests one behind a loading dialog,
 * onRewardedVideoAdLoaded shows it once loaded, and onRewarded adds the coin and refreshes the
 * count. An interstitial is loaded in onCreate and shown on done and reset if it has loaded. A
 * picked background image comes back with request code 1 and its URI is saved as a string.
 */
package com.elvelix.apple.os12.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.download.dowloadcomple.DialogLoad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elvelix.apple.os12.ActivityBubble;
import com.elvelix.apple.os12.ActivityTextSize;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.dialog.DialogDelete;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;

public class FragmentSetting extends Fragment implements View.OnClickListener, RewardedVideoAdListener {

    private ImageView imRingtone, imVibrate, imBg;
    /**
     * Preference wrapper created in onCreate. onViewCreated reads from it right away, so it must
     * exist before the view is built.
     */
    private ShareMessage share;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Shown while a rewarded video is loading and cancelled by either the loaded or the failed
     * callback.
     */
    private DialogLoad dialogLoad;
    private InterstitialAd mInterstitialAd;
    private TextView tvCoin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            share = new ShareMessage(getContext());
        }

        if (getContext() != null) {
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId(getString(R.string.fu));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        dialogLoad = new DialogLoad(getContext(), "Loading...");
        // The rewarded video instance reports to this fragment until onDestroy clears the
        // listener.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imBg = view.findViewById(R.id.im_bg);
        Untils.setBackground(getContext(), view);

        view.setOnClickListener(this);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.ll_text_size).setOnClickListener(this);
        view.findViewById(R.id.ll_reset).setOnClickListener(this);
        view.findViewById(R.id.ll_policy).setOnClickListener(this);
        view.findViewById(R.id.ll_bubble).setOnClickListener(this);
        view.findViewById(R.id.ll_coin).setOnClickListener(this);
        view.findViewById(R.id.ll_bg).setOnClickListener(this);

        imRingtone = view.findViewById(R.id.im_ringtone);
        imRingtone.setOnClickListener(this);

        imVibrate = view.findViewById(R.id.im_vibrate);
        imVibrate.setOnClickListener(this);
        // The icons reflect the stored flags through Untils.setImage.
        imRingtone.setImageResource(Untils.setImage(share.getEnableSound()));
        imVibrate.setImageResource(Untils.setImage(share.getEnableVibrate()));
        tvCoin = view.findViewById(R.id.tv_num_coin);
        // Appending "" turns the int balance into text. Every coin change re-reads the stored
        // value to refresh this view.
        tvCoin.setText(share.getCoin() + "");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_done:
                // The interstitial only shows if it has loaded, and the screen closes either way.
                showAds();
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.im_ringtone:
                // Each toggle flips the stored flag, then reads it back for the icon, so the icon
                // always matches what was stored.
                share.putEnableSound(!share.getEnableSound());
                imRingtone.setImageResource(Untils.setImage(share.getEnableSound()));
                break;
            case R.id.im_vibrate:
                share.putEnableVibrate(!share.getEnableVibrate());
                imVibrate.setImageResource(Untils.setImage(share.getEnableVibrate()));
                break;
            case R.id.ll_text_size:
                startActivity(new Intent(getContext(), ActivityTextSize.class));
                break;
            case R.id.ll_reset:
                // Reset restores the defaults: sound and vibrate on, text size 15, an empty
                // background, the first bubble pair, white text for own messages and black for
                // others. The screen then closes.
                showAds();
                share.putEnableSound(true);
                share.putEnableVibrate(true);
                share.putTextSize(15);
                share.putBg("");
                share.putBubbleMe(R.drawable.bubble_me_1);
                share.putBubbleYou(R.drawable.bubble_you_1);
                share.putColorTextMe(Color.WHITE);
                share.putColorTextYou(Color.BLACK);
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.ll_policy:
                // The policy page opens in whatever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/"));
                startActivity(intent);
                break;
            case R.id.ll_bubble:
                // Opening the bubble screen costs one coin. For example, a balance of 3 becomes 2
                // and the count updates before ActivityBubble starts. With no coins, a dialog
                // offers a rewarded video instead.
                if (share.getCoin() > 0 || getContext() == null) {
                    share.putCoin(share.getCoin() - 1);
                    tvCoin.setText(share.getCoin() + "");
                    startActivity(new Intent(getContext(), ActivityBubble.class));
                } else {
                    new DialogDelete(getContext(), "Watch Video", new DialogDelete.DialogResult() {
                        @Override
                        public void onOk() {
                            loadRewardedVideoAd();
                        }
                    }).show();
                }
                break;
            case R.id.ll_coin:
                loadRewardedVideoAd();
                break;
            case R.id.ll_bg:
                if (share.getCoin() > 0 || getContext() == null) {
                    // On Android M and later, both storage permissions are requested with code 2
                    // only when both are missing. Otherwise one coin is charged and the image
                    // picker opens, so the coin is taken only in the picker branch.
                    if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Untils.lacksPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Untils.lacksPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        share.putCoin(share.getCoin() - 1);
                        tvCoin.setText(share.getCoin() + "");
                        Untils.getPic(this);
                    }
                } else {
                    new DialogDelete(getContext(), "Watch Video", new DialogDelete.DialogResult() {
                        @Override
                        public void onOk() {
                            loadRewardedVideoAd();
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The picked URI is saved as the background, with a toast saying a restart is needed,
            // and the image is previewed in imBg.
            if (requestCode == 1) {
                if (data != null) {
                    if (data.getData() != null) {
                        share.putBg(data.getData().toString());
                        Toast.makeText(getContext(), "Please Reset App to Apply", Toast.LENGTH_SHORT).show();
                        if (getContext() != null) {
                            Glide.with(getContext()).load(data.getData()).into(imBg);
                        }
                    }
                }
            }
        }
    }

    private void showAds() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    private void loadRewardedVideoAd() {
        // A video that is already loaded is shown at once. Otherwise the loading dialog appears
        // and onRewardedVideoAdLoaded shows the video when it arrives.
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
        // The loading dialog is dismissed before the video is shown, so it is not left behind the
        // ad.
        if (dialogLoad.isShowing())
            dialogLoad.cancel();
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
        // Each completed reward adds exactly one coin and refreshes the displayed balance.
        share.putCoin(share.getCoin() + 1);
        tvCoin.setText(share.getCoin() + "");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // On a failed load the loading dialog is closed and a short error toast is shown, leaving
        // the balance unchanged.
        if (dialogLoad.isShowing())
            dialogLoad.cancel();
        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onDestroy() {
        // The rewarded video instance outlives this screen, so it lets go of the screen here.
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }
}
