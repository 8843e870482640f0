// Stand-in for Google Mobile Ads: what the stand-in app-open, interstitial and rewarded ads share.
// There is no ad network here: a load reports a loaded ad (no ad unit id: a failed load); show
// reports shown, impression, the reward (rewarded ads only), then dismissed; a second show reports
// a failure to show and pays nothing. Everything is delivered through the main Looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

public abstract class FullScreenStandInAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected static void Load(final String adUnitId, final Runnable loaded, final Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    failed.accept(new LoadAdError("No ad unit id."));
                } else {
                    loaded.run();
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void Show(final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (again) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem("reward", 1));
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
