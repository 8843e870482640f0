/*
 * Shows a list of BaseItem entries as tappable tag cards, each labelled with its name and item
 * count, with one card highlighted as selected. A tap passes the tapped item to the
 * OnTabletListItemListner, moves the highlight to that position and rebinds every row so the old
 * card loses its selected style.
 */
package com.zenlevio.surgery.instruments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.tablet.OnTabletListItemListner;

import java.util.List;

public class AdapterTags extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseItem> baseItemArrayList;
    private Context context;
    /**
     * Position of the highlighted card. It starts at 0, so the first tag is highlighted before any
     * tap, and an empty list shows no highlight.
     */
    private int selected = 0;
    private OnTabletListItemListner listner;

    public AdapterTags(OnTabletListItemListner listner, Context context, List<BaseItem> baseItemArrayList) {
        this.baseItemArrayList = baseItemArrayList;
        this.context = context;
        this.listner = listner;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tablet_tag_cardview_layout, parent, false);
        return new HolderTags(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseItem item = baseItemArrayList.get(position);
        HolderTags h = (HolderTags) holder;

        // The label is the name followed by the count in brackets. For example, a name of Tag with
        // a count of 12 becomes "Tag (12)".
        String txt = baseItemArrayList.get(position).GetName() + " (" + baseItemArrayList.get(position).GetItemCount() + ")";
        h.tvTag.setText(txt);

        // Both branches set the background because a recycled card keeps the style of the row it
        // showed before.
        if (selected == position) {
            h.layout.setBackground(context.getDrawable(R.drawable.tag_cardview_selected_style));
        } else {
            h.layout.setBackground(context.getDrawable(R.drawable.tag_cardview_style));
        }

        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.onTagTouch(item);
                selected = position;
                // Every row is rebound, not just the two affected ones, because the old position
                // is lost once selected is overwritten. The rebind is what clears the old
                // highlight.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return baseItemArrayList.size();
    }

    class HolderTags extends RecyclerView.ViewHolder {
        TextView tvTag;
        private LinearLayout layout;

        public HolderTags(@NonNull View itemView) {
            super(itemView);

            tvTag = itemView.findViewById(R.id.tvTag);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
