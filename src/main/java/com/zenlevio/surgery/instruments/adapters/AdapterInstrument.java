package com.zenlevio.surgery.instruments.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlevio.surgery.instruments.OnListItemListner;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.objects.Instrument;
import com.zenlevio.surgery.instruments.tablet.OnTabletListItemListner;

import java.util.ArrayList;

/**
 * Instrument rows with their badges, mixed with native ad rows (an Instrument with id -1), so
 * positions include ads. On a phone the host activity gets the taps through OnListItemListner; on
 * a tablet the given OnTabletListItemListner gets them and the selected row is highlighted.
 */
public class AdapterInstrument extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;
    Context context;
    ArrayList<Instrument> instrumentArrayList;
    /**
     * The list's key. A speciality key ("sp") shows each row's category, as TabletAdapterCard does
     * for "S"; a category key ("cat") or any other key shows the speciality, as for "C" and "F".
     */
    String key;
    private OnTabletListItemListner tabletListner;
    /**
     * The highlighted row; -1 (phone) highlights none.
     */
    private int selected = -1;

    public AdapterInstrument(Activity activity, ArrayList<Instrument> instrumentArrayList, String key) {
        this.context = activity;
        this.instrumentArrayList = instrumentArrayList;
        this.key = key;
    }

    public AdapterInstrument(OnTabletListItemListner listner, Context context, ArrayList<Instrument> instrumentArrayList, String key, int pos) {
        this.tabletListner = listner;
        this.context = context;
        this.instrumentArrayList = instrumentArrayList;
        this.key = key;
        this.selected = pos;
    }

    @Override
    public int getItemViewType(int position) {
        if (instrumentArrayList.get(position).GetId() == -1) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_instrument, parent, false);
            return new HolderInstrument(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_ad_layout, parent, false);
            return new TabletAdapterCard.HolderNativeAd(view);
        }
    }

    @Override
    public int getItemCount() {
        return instrumentArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {

            HolderInstrument h = (HolderInstrument) holder;
            Instrument item = instrumentArrayList.get(position);

            h.txtTitle.setText(item.GetName());

            if (!key.contains("cat") && key.contains("sp")) {
                h.imgIcon.setImageResource(item.GetIconCategoryResourceId());
                h.txtInfo.setText(item.GetCategory());
            } else {
                h.imgIcon.setImageResource(item.GetIconSpecialityResourceId());
                h.txtInfo.setText(item.GetSpeciality());
            }

            // Badge priority as in TabletAdapterCard: free, then offered, then promotion, then
            // locked. Every branch sets all three, since rows are recycled.
            if (item.GetFree()) {
                h.imgLock.setVisibility(View.GONE);
                h.imgOffered.setVisibility(View.GONE);
                h.imgPromo.setVisibility(View.GONE);
            } else if (item.GetOffered()) {
                h.imgLock.setVisibility(View.GONE);
                h.imgOffered.setVisibility(View.VISIBLE);
                h.imgPromo.setVisibility(View.GONE);
            } else if (item.GetPromotion()) {
                h.imgLock.setVisibility(View.GONE);
                h.imgOffered.setVisibility(View.GONE);
                h.imgPromo.setVisibility(View.VISIBLE);
            } else {
                h.imgLock.setVisibility(View.VISIBLE);
                h.imgOffered.setVisibility(View.GONE);
                h.imgPromo.setVisibility(View.GONE);
            }

            if (selected == position) {
                h.itemView.setBackgroundResource(R.drawable.tag_cardview_selected_style);
            } else {
                h.itemView.setBackgroundResource(0);
            }

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host decides what opens: free, offered and promoted items open, others
                    // go to its unlock dialog.
                    if (tabletListner != null) {
                        tabletListner.onInsrumentClick(item, position);
                        // The highlight follows only an item that opens in the detail pane.
                        if (item.GetFree() || item.GetOffered() || item.GetPromotion()) {
                            selected = position;
                            notifyDataSetChanged();
                        }
                    } else if (context instanceof OnListItemListner) {
                        ((OnListItemListner) context).onInstrumentClick(item, position);
                    }
                }
            });

        } else {
            AdapterBaseItem.LoadNativeAd(context, (TabletAdapterCard.HolderNativeAd) holder);
        }
    }

    class HolderInstrument extends RecyclerView.ViewHolder {

        private ImageView imgLock;
        private ImageView imgOffered;
        private ImageView imgPromo;
        private ImageView imgIcon;
        private TextView txtTitle;
        private TextView txtInfo;

        public HolderInstrument(@NonNull View itemView) {
            super(itemView);

            imgLock = itemView.findViewById(R.id.imgLock);
            imgOffered = itemView.findViewById(R.id.imgOffered);
            imgPromo = itemView.findViewById(R.id.imgPromo);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtInfo = itemView.findViewById(R.id.txtInfo);
        }
    }
}
