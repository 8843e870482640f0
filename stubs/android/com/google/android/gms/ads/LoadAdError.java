// Stand-in for Google Mobile Ads: there is no ad network here; a load fails only on a request
// without an ad unit id.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
