// Stand-in for the Google Mobile Ads SDK's RewardItem (see MobileAds.java): the stand-in never
// rewards, and the callers read nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
