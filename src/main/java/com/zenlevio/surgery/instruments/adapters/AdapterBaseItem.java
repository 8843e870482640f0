/*
 * Binds a list of items to a RecyclerView in which some entries are native ad rows:
 * getItemViewType reads each item's type, onCreateViewHolder inflates either row_baseitem with
 * HolderBaseItem or the ad card with TabletAdapterCard.HolderNativeAd, and onBindViewHolder fills
 * whichever holder was made. Content rows show name, image and a count string, and send taps to
 * the activity when it implements OnListItemListner. Ad rows go through the static LoadNativeAd,
 * which AdapterInstrument also calls. The list is kept by reference, not copied.
 */
package com.zenlevio.surgery.instruments.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.zenlevio.surgery.instruments.OnListItemListner;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.objects.BaseItem;

import java.util.ArrayList;

/**
 * Rows of specialities or categories: image, name and instrument count. An item of type "Ad" is a
 * native ad row in the same list, so positions include it.
 */
public class AdapterBaseItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ADAPTER_BASE_ITEM";
    /**
     * The adapter's own view type ids. Any type other than VIEW_TYPE_CONTENT gets the ad layout
     * and ad binding.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;
    /**
     * Serves as inflater context, resource source and tap receiver. A host that does not implement
     * OnListItemListner gets no tap callback.
     */
    Activity activity;
    /**
     * Positions index this list directly, with ad entries counted like content, so no offset
     * arithmetic is needed.
     */
    ArrayList<BaseItem> baseItemArrayList;

    public AdapterBaseItem(Activity activity, ArrayList<BaseItem> baseItemArrayList) {
        this.activity = activity;
        this.baseItemArrayList = baseItemArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // The constant comes first, so a null item type counts as content instead of throwing. The
        // match is case-sensitive.
        if ("Ad".equals(baseItemArrayList.get(position).GetItemType())) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_baseitem, parent, false);
            return new HolderBaseItem(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.tablet_cardview_ad_layout, parent, false);
            // The ad holder class belongs to TabletAdapterCard, so every list with ad rows fills
            // them the same way.
            return new TabletAdapterCard.HolderNativeAd(view);
        }
    }

    @Override
    public int getItemCount() {
        return baseItemArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is worked out again from the item, so the cast below matches the holder that
        // onCreateViewHolder made for the same type.
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {

            HolderBaseItem h = (HolderBaseItem) holder;
            BaseItem item = baseItemArrayList.get(position);

            h.txtName.setText(item.GetName());
            h.imgItem.setImageResource(item.GetImageResourceId());
            // The same count strings as the instrument list header: one for exactly 1, the other
            // for any other count.
            if (item.GetItemCount() == 1) {
                h.txtCount.setText(activity.getResources().getString(R.string.instrument_count, item.GetItemCount()));
            } else {
                h.txtCount.setText(activity.getResources().getString(R.string.instruments_count, item.GetItemCount()));
            }

            // A new listener on every bind replaces the one left by whatever item this recycled
            // row showed before. Each listener captures its own item.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each tap. If the host lacks the interface, the tap does nothing.
                    if (activity instanceof OnListItemListner) {
                        ((OnListItemListner) activity).onClickExplorer(item);
                    }
                }
            });

        } else {
            // The holder is captured by the load callback and filled whenever the ad arrives.
            LoadNativeAd(activity, (TabletAdapterCard.HolderNativeAd) holder);
        }
    }

    /**
     * Loaded and shown as TabletAdapterCard does its ad rows: a new request on every bind.
     * AdapterInstrument shows its ad rows the same way.
     */
    static void LoadNativeAd(Context context, final TabletAdapterCard.HolderNativeAd holder) {
        // The ad unit id comes from the admob_native_ad string resource. Each call builds its own
        // loader and uses it once.
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        TabletAdapterCard.DisplayNativeAd(holder, nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    // After a failure the ad row stays as inflated.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + loadAdError.getMessage());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // Returns at once. Results arrive later through the listeners set above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter. It caches the three views,
     * looked up once per inflated row.
     */
    class HolderBaseItem extends RecyclerView.ViewHolder {

        private ImageView imgItem;
        private TextView txtName;
        private TextView txtCount;

        public HolderBaseItem(@NonNull View itemView) {
            super(itemView);

            imgItem = itemView.findViewById(R.id.imgItem);
            txtName = itemView.findViewById(R.id.txtName);
            txtCount = itemView.findViewById(R.id.txtCount);
        }
    }
}
