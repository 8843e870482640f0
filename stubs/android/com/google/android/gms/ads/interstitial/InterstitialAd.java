// Stand-in for Google Mobile Ads' interstitial; see FullScreenStandInAd for how it behaves.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandInAd;

public class InterstitialAd extends FullScreenStandInAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        Load(adUnitId, () -> loadCallback.onAdLoaded(new InterstitialAd()), loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        // Displays nothing, unlike the SDK, which shows the ad over this activity.
        Show(null);
    }
}
