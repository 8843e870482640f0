/*
 * Lays out instruments as cards in a RecyclerView and mixes in native ad rows wherever a list
 * entry is a placeholder. Content cards take their icon, subtitle and image from either the
 * speciality or the category fields, depending on the source value given at construction. Each
 * card shows a free, offered, promotion or lock badge. Tapping an unlocked card reports the
 * instrument to the hosting context, while tapping a locked one goes to the listener to offer a
 * purchase. Each ad row starts its own ad request when bound and fills its views through
 * DisplayNativeAd once an ad arrives.
 */
package com.zenlevio.surgery.instruments.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenlevio.surgery.instruments.OnFragmentInteractionListener;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.objects.Instrument;
import com.zenlevio.surgery.instruments.tablet.OnTabletListItemListner;

import java.util.ArrayList;

public class TabletAdapterCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TABLET_ADAPTER_CARD";
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder and onBindViewHolder to pick
     * the layout and the binding.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;
    /**
     * Also serves as the host: taps on unlocked cards are sent to it when it implements
     * OnFragmentInteractionListener.
     */
    Context context;
    ArrayList<Instrument> instrumentArrayList;
    /**
     * Chooses which instrument fields a card shows. It is also passed back to the host with each
     * tap on an unlocked card.
     */
    String source;
    /**
     * May be null. Only the purchase path checks it.
     */
    private OnTabletListItemListner listner;

    public TabletAdapterCard(OnTabletListItemListner listner, Context context, ArrayList<Instrument> instrumentArrayList, String source) {
        this.context = context;
        this.instrumentArrayList = instrumentArrayList;
        this.source = source;
        this.listner = listner;
    }

    @Override
    public int getItemViewType(int position) {

        // An id of -1 marks an ad placeholder
        if (instrumentArrayList.get(position).GetId() == -1) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type other than VIEW_TYPE_CONTENT is inflated as an ad row.
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_layout, parent, false);
            return new HolderInstrument(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_ad_layout, parent, false);
            return new HolderNativeAd(view);
        }
    }

    @Override
    public int getItemCount() {
        // Ad placeholders count as rows, so the total includes them.
        return instrumentArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {

            HolderInstrument h = (HolderInstrument) holder;
            Instrument item = instrumentArrayList.get(position);

            h.txtTitle.setText(item.GetName());

            // With "C" or "F" the card shows the speciality icon, speciality text and image A.
            // With "S" it shows the category icon, category text and image B. Any other value
            // leaves these three views as they were last bound, which on a new card is the
            // layout's default.
            switch (source) {
                case "C":
                case "F":
                    h.imgIcon.setImageResource(item.GetIconSpecialityResourceId());
                    h.txtInfo.setText(item.GetSpeciality());
                    h.imgInstrument.setImageResource(item.GetImageResourceIdA());
                    break;

                case "S":
                    h.imgIcon.setImageResource(item.GetIconCategoryResourceId());
                    h.txtInfo.setText(item.GetCategory());
                    h.imgInstrument.setImageResource(item.GetImageResourceIdB());
                    break;
            }

            // Badge priority is free, then offered, then promotion, then locked. Each branch sets
            // all three badges, as a recycled card still shows those of the item it held before.
            if (item.GetFree() == true) {
                h.imgLock.setVisibility(View.GONE);
                h.imgOffered.setVisibility(View.GONE);
                h.imgPromo.setVisibility(View.GONE);

            } else if (item.GetOffered() == true) {
                h.imgOffered.setVisibility(View.VISIBLE);
                h.imgLock.setVisibility(View.GONE);
                h.imgPromo.setVisibility(View.GONE);

            } else {
                h.imgOffered.setVisibility(View.GONE);

                if (item.GetPromotion() == true) {
                    h.imgPromo.setVisibility(View.VISIBLE);
                    h.imgLock.setVisibility(View.GONE);
                } else {
                    h.imgPromo.setVisibility(View.GONE);
                    h.imgLock.setVisibility(View.VISIBLE);
                }
            }

            // The listener uses the item, position and source captured when this card was bound.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A card opens only when it is free, offered or on promotion, which are the
                    // same states that hide the lock badge. For example, a promoted item opens
                    // directly, while an item with all three flags false goes to the purchase
                    // prompt.
                    if (item.GetFree() == true || item.GetOffered() == true || item.GetPromotion() == true) {

                        // The host is reached through the adapter's context. The tap is dropped if
                        // that context does not implement OnFragmentInteractionListener.
                        if (context instanceof OnFragmentInteractionListener) {
                            ((OnFragmentInteractionListener) context).onInstrumentChanged(source, item, position);
                        }

                    } else if (listner != null) {
                        // Reached only for a locked item when a listener was given. With a null
                        // listener, tapping a locked card has no effect.
                        listner.onShowIAP(item, position);
                    }
                }
            });

        } else if (getItemViewType(position) == VIEW_TYPE_AD) {
            // A new loader and request are created on every bind of an ad row, so scrolling an ad
            // row back into view requests a fresh ad. The ad unit id comes from the
            // admob_native_ad string resource.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.d(TAG, "onNativeAdLoaded:");
                            // Fills the holder captured at bind time. This callback runs after the
                            // load completes, which is after onBindViewHolder has returned.
                            HolderNativeAd h = (HolderNativeAd) holder;
                            DisplayNativeAd(h, nativeAd);

                        }
                    })
                    .withAdListener(new AdListener() {
                        // These callbacks only log. A failed load leaves the ad row as the layout
                        // inflated it, or as a previous ad filled it.
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Log.d(TAG, "onAdClicked: Ad Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d(TAG, "onAdClosed: Ad Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            Log.d(TAG, "onAdImpression: Ad Impression");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d(TAG, "onAdLoaded: Ad Loaded");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d(TAG, "onAdOpened: Ad Opened");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Copies each asset of a loaded native ad into the holder's views, then binds the ad to the
     * NativeAdView. A missing asset is marked INVISIBLE rather than GONE, so the row keeps its
     * size.
     */
    static void DisplayNativeAd(HolderNativeAd holder, NativeAd nativeAd) {

        String headline, body, callToAction;
        NativeAd.Image icon;
        MediaContent mediaContent;

        headline = nativeAd.getHeadline();
        body = nativeAd.getBody();
        callToAction = nativeAd.getCallToAction();
        icon = nativeAd.getIcon();
        mediaContent = nativeAd.getMediaContent();

        if (headline == null) {
            holder.ad_headline.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_headline.setVisibility(View.VISIBLE);
            holder.ad_headline.setText(headline);
        }

        if (body == null) {
            holder.ad_body.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_body.setVisibility(View.VISIBLE);
            holder.ad_body.setText(body);
        }

        if (icon == null) {
            holder.ad_app_icon.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_app_icon.setVisibility(View.VISIBLE);
            holder.ad_app_icon.setImageDrawable(icon.getDrawable());
        }

        if (mediaContent == null) {
            Log.d(TAG, "meadei content null");
            holder.media_view.setVisibility(View.INVISIBLE);
        } else {
            Log.d(TAG, "meadei content not null");
            holder.media_view.setVisibility(View.VISIBLE);
            holder.media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.media_view.setMediaContent(mediaContent);

        }

        if (callToAction == null) {
            holder.ad_call_to_action.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_call_to_action.setVisibility(View.VISIBLE);
            holder.ad_call_to_action.setText(callToAction);
            // Of the asset views, only the button is registered with nativeAdView in this method.
            holder.nativeAdView.setCallToActionView(holder.ad_call_to_action);
        }

        // Called after the call-to-action view is registered on nativeAdView, so the registration
        // is in place when the ad is attached. The ad this row showed before is destroyed.
        if (holder.nativeAd != null) {
            holder.nativeAd.destroy();
        }
        holder.nativeAd = nativeAd;
        holder.nativeAdView.setNativeAd(nativeAd);
        holder.nativeAdView.setVisibility(View.VISIBLE);
        // This is the only place in the class that sets the NativeAdView and its enclosing layout
        // to VISIBLE.
        holder.nativeAdViewMain.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the views of an ad row and the NativeAd currently shown in it, so DisplayNativeAd can
     * destroy that ad when a new one replaces it.
     */
    static class HolderNativeAd extends RecyclerView.ViewHolder {

        private NativeAdView nativeAdView;
        private LinearLayout nativeAdViewMain;
        private ImageView ad_app_icon;
        private TextView ad_headline;
        private TextView ad_body;
        private MediaView media_view;
        private Button ad_call_to_action;
        /**
         * Null until the first ad is displayed in this row.
         */
        private NativeAd nativeAd;

        public HolderNativeAd(@NonNull View itemView) {
            super(itemView);

            nativeAdView = itemView.findViewById(R.id.nativeAdView);
            nativeAdViewMain = itemView.findViewById(R.id.nativeAdViewMain);
            ad_app_icon = itemView.findViewById(R.id.ad_app_icon);
            ad_headline = itemView.findViewById(R.id.ad_headline);
            ad_body = itemView.findViewById(R.id.ad_body);
            media_view = itemView.findViewById(R.id.media_view);
            ad_call_to_action = itemView.findViewById(R.id.ad_call_to_action);
        }
    }

    /**
     * Holds the views of an instrument card. onBindViewHolder sets all three badge images on each
     * bind.
     */
    class HolderInstrument extends RecyclerView.ViewHolder {

        private ImageView imgLock;
        private ImageView imgOffered;
        private ImageView imgPromo;
        private ImageView imgIcon;
        private ImageView imgInstrument;
        private TextView txtTitle;
        private TextView txtInfo;

        public HolderInstrument(@NonNull View itemView) {
            super(itemView);

            imgLock = itemView.findViewById(R.id.imgLock);
            imgOffered = itemView.findViewById(R.id.imgOffered);
            imgPromo = itemView.findViewById(R.id.imgPromo);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            imgInstrument = itemView.findViewById(R.id.imgInstrument);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtInfo = itemView.findViewById(R.id.txtInfo);
        }
    }
}
