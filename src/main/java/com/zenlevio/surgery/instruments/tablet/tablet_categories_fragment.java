package com.zenlevio.surgery.instruments.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.ViewPagerAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link tablet_categories_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class tablet_categories_fragment extends Fragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    tablet_category_lst_fragment speciality_fragment,category_fragment,favourite_fragment;
    public static tablet_categories_fragment newInstance() {
        tablet_categories_fragment fragment = new tablet_categories_fragment();
        return fragment;
    }
    public static tablet_categories_fragment newInstance(String param1, String param2) {
        tablet_categories_fragment fragment = new tablet_categories_fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tablet_categories_fragment_layout, container, false);

        viewPager = view.findViewById(R.id.pager);
        // The pages are nested inside this fragment, so they go through the child fragment
        // manager.
        adapter = new ViewPagerAdapter(getChildFragmentManager());


        // Every page is the same list fragment, told by a type code what to load: S specialities,
        // C categories, F bookmarked instruments. Made once: when this view is made again on the
        // way back from the back stack, or after a recreation, the pager finds the pages the child
        // fragment manager already holds, and FilterData has to reach those.
        if (speciality_fragment == null) {
            speciality_fragment = tablet_category_lst_fragment.newInstance("S");
            category_fragment = tablet_category_lst_fragment.newInstance("C");
            favourite_fragment = tablet_category_lst_fragment.newInstance("F");
        }
        for (Fragment page : getChildFragmentManager().getFragments()) {
            switch (page.getArguments().getString("ITEM_TYPE")) {
                case "S": speciality_fragment = (tablet_category_lst_fragment) page; break;
                case "C": category_fragment = (tablet_category_lst_fragment) page; break;
                case "F": favourite_fragment = (tablet_category_lst_fragment) page; break;
            }
        }

        // Tab order follows the addFrag order; setupWithViewPager takes the tab titles from these
        // strings.
        adapter.addFrag(speciality_fragment,getResources().getString(R.string.bySpeciality));
        adapter.addFrag(category_fragment,getResources().getString(R.string.byCategory));
        adapter.addFrag(favourite_fragment,getResources().getString(R.string.nav_favourites));

        viewPager.setAdapter(adapter);

        tabLayout = view.findViewById(R.id.pager_header);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
    /**
     * Passes the clause to the speciality and category pages only; favourites are not filtered.
     * The pages exist only after onCreateView, hence the null checks.
     */
    public void FilterData(String where){

        if(speciality_fragment != null){
            speciality_fragment.FilterData("S",where);
        }
        if(category_fragment != null){
            category_fragment.FilterData("C",where);
        }
    }
}
