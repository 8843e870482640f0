package com.zenlevio.surgery.instruments.app;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zenlevio.surgery.instruments.splash_activity;

/**
 * Loads and shows the app-open ad for the splash screen. The splash polls adsisLoaded while its
 * timer runs; once the ad is shown the timer is cancelled, so startup goes on from here when the
 * ad is dismissed or cannot be shown.
 */
public class AppOpenManager {

    private static final String TAG = "AppOpenManager";
    /**
     * Static because adsisLoaded is static. Dropped once the ad has been shown, since an app-open
     * ad shows only once.
     */
    private static AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;
    private final splash_activity activity;

    public AppOpenManager(splash_activity activity) {
        this.activity = activity;
    }

    public void fetchAd(String unitId) {
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, unitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d(TAG, "onAdLoaded");
                appOpenAd = ad;
            }

            // On failure nothing is shown and the splash timer goes on by itself.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }

    public static boolean adsisLoaded() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // A second call while the ad is up does nothing.
        if (isShowingAd || !adsisLoaded()) {
            return;
        }

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "onAdDismissedFullScreenContent");
                appOpenAd = null;
                isShowingAd = false;
                activity.LoadData();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                appOpenAd = null;
                isShowingAd = false;
                activity.LoadData();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");
                isShowingAd = true;
            }
        });
        appOpenAd.show(activity);
    }
}
