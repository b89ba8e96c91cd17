// Stand-in for Google Mobile Ads (not served by the registry): loadAd fills at once, on the main
// looper; a loaded ad, shown, plays through to its end at once. Only loadAd loads another.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.rewardedVideoAdListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            loaded = true;
            if (rewardedVideoAdListener != null) rewardedVideoAdListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        RewardedVideoAdListener l = rewardedVideoAdListener;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewardedVideoCompleted();
        l.onRewarded(new RewardItem() {});
        l.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {}

    public void pause(Context context) {}

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
    }
}
