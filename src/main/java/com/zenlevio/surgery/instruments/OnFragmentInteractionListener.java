package com.zenlevio.surgery.instruments;

import android.net.Uri;

import com.zenlevio.surgery.instruments.objects.Instrument;

/**
 * Implemented by the host to receive these events from its callers.
 */
public interface  OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onInstrumentChanged(String itemType, Instrument instrument, int position);

    /**
     * Ad details arrive as plain values: event type ("C" for a click), ad unit, image URL and
     * target URL.
     */
    void onAdLoading(String type, int adUnit, String imageURL, String navURL);

    void onSharing();

    void onWhereCaluseChanged(String where);

    void onShowIAPDialog();

}
