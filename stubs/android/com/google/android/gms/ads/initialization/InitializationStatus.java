// Stand-in for Google Mobile Ads: there is no ad network here, so no mediation adapters to report.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus{stand-in, no adapters}";
    }
}
