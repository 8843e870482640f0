/*
 * Feeds a ViewPager with one page per drawable resource id in the list, and each page inflates the
 * swipe layout to show that image. instantiateItem returns the inflated root view as the page key.
 * isViewFromObject compares pages against that key, and destroyItem removes it from the pager.
 */
package com.zenlevio.surgery.instruments.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlevio.surgery.instruments.R;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    List<Integer> lst;
    private Activity context;

    public FullScreenImageAdapter(Activity context, List<Integer> lst) {
        this.context = context;
        this.lst = lst;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Either branch compares the page view by reference with the key returned from
        // instantiateItem.
        if (object instanceof RelativeLayout) {
            return view == ((RelativeLayout) object);
        }

        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.swipe_layout, container, false);

        ((ViewPager) container).addView(view);
        ImageView imgDisplay = (ImageView) view.findViewById(R.id.imgInstrument);
        imgDisplay.setImageResource(lst.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        if (view instanceof RelativeLayout) {
            ((ViewPager) container).removeView((RelativeLayout) view);
        } else {
            ((ViewPager) container).removeView((LinearLayout) view);
        }
    }
}
