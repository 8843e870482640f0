package com.zenlevio.surgery.instruments;

import android.net.Uri;

import com.zenlevio.surgery.instruments.objects.Instrument;

/**
 * Implemented by the host to receive these events from its callers.
 */
public interface  OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onInstrumentChanged(String keyword, Instrument instrument, int position);

    /**
     * Ad details arrive as plain values: image URL, id, target URL and hash.
     */
    void onAdLoading(String imageURL, int adId, String naviURL,String hash);

    void onSharing();

    void onWhereCaluseChanged(String title);

    void onShowIAPDialog();

}
