/*
 * Backs a dropdown of Profession entries, where each row shows the profession's name beside its
 * flag image. The same row is used for both the closed spinner and the open list. Rows are
 * inflated once and then recycled, with their child views cached in a ViewHolder stored as the
 * row's tag.
 */
package com.zenlevio.surgery.instruments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.objects.Profession;

import java.util.List;

public class CustomProfessionAdapter extends ArrayAdapter<Profession> {

    private static class ViewHolder {
        public TextView textProfession;
        public ImageView imgFlag;

        public static ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
            holder.textProfession = (TextView) v.findViewById(R.id.textCountry);
            return holder;
        }
    }

    private List<Profession> data;

    public CustomProfessionAdapter(Context context, List<Profession> data) {
        // Passes 0 as the layout resource because getView inflates its own row layout instead of
        // using ArrayAdapter's default view.
        super(context, 0, data);
        this.data = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegates to getView so entries in the open list look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Profession itemData = data.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
            view.setTag(ViewHolder.createViewHolder(view));
        }

        // A recycled convertView already carries the ViewHolder attached when it was inflated, so
        // the findViewById lookups are not repeated.
        ViewHolder cache = (ViewHolder) view.getTag();
        cache.textProfession.setText(itemData.GetName());
        cache.imgFlag.setImageResource(itemData.GetFlag());

        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
