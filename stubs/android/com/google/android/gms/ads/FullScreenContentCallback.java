// Stand-in for Google Mobile Ads: there is no ad network here; events of a shown full-screen ad
// (shown, impression, dismissed; failed to show when shown twice).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
