// Stand-in for Google Mobile Ads (not served by the registry): loadAd fills at once, on the main
// looper; a loaded ad, shown, plays through to its end at once. Only loadAd loads another.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationId) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
