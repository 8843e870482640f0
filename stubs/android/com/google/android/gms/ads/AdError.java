// Stand-in for Google Mobile Ads: there is no ad network here; an error says why an ad failed.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
