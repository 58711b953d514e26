// Stand-in for the Google Mobile Ads SDK's MobileAds: an ad service is not rebuilt here. This one
// never fills: nothing ever loads and nothing is ever rewarded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
