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
import com.zenlevio.surgery.instruments.objects.Country;

import java.util.List;

/**
 * Adapter for the Country picker, built like CustomProfessionAdapter: flag and name in the
 * item_country row, for both the closed view and the drop-down.
 */
public class CustomCountryAdapter extends ArrayAdapter<Country> {

    private static class ViewHolder {
        public TextView textCountry;
        public ImageView imgFlag;

        public static ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
            holder.textCountry = (TextView) v.findViewById(R.id.textCountry);
            return holder;
        }
    }

    private List<Country> data;

    public CustomCountryAdapter(Context context, List<Country> data) {
        // getView inflates its own rows, so the base class gets no layout.
        super(context, 0, data);
        this.data = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Country itemData = data.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
            view.setTag(ViewHolder.createViewHolder(view));
        }

        ViewHolder cache = (ViewHolder) view.getTag();
        cache.textCountry.setText(itemData.GetName());
        // A flag id of 0 leaves the image empty.
        cache.imgFlag.setImageResource(itemData.GetFlag());

        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
