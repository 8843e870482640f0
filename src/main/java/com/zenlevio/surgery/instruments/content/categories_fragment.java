/*
 * Hosts a two-tab pager of category_lst_fragment pages, one for specialities ("S") and one for
 * categories ("C"), above a search field. Each text change in the field is pushed into both pages
 * through ChangeData and then passed to the attached host activity through onWhereCaluseChanged.
 * The pages are children of this fragment, so after a recreation the restored instances are reused
 * in place of freshly built ones. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.zenlevio.surgery.instruments.content;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlevio.surgery.instruments.OnFragmentInteractionListener;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.ViewPagerAdapter;

public class categories_fragment extends Fragment {
    /**
     * The two pages the search text is pushed into; after the loop in onCreateView they point at
     * the pages the pager actually shows.
     */
    category_lst_fragment speciality_fragment, category_fragment;
    ViewPagerAdapter adapter;
    private ViewPager viewPager;
    EditText txtSearch;
    private TabLayout tabLayout;

    /**
     * Host activity while attached, null before onAttach and after onDetach; every call through it
     * is null-checked.
     */
    private OnFragmentInteractionListener mListener;

    public static categories_fragment newInstance() {
        return new categories_fragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categories_fragment_layout, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used so the pages belong to this fragment and are saved
        // and restored with it.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        //first fragment
        speciality_fragment = category_lst_fragment.newInstance("S");
        category_fragment = category_lst_fragment.newInstance("C");
        // After a recreation (a rotation, say) the pager shows the pages the child fragment manager
        // restored, so the search has to reach those.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // A restored page whose type is "C" becomes the category page, and any other type
            // becomes the speciality page.
            if (page.getArguments().getString("ITEM_TYPE").equals("C"))
                category_fragment = (category_lst_fragment) page;
            else
                speciality_fragment = (category_lst_fragment) page;
        }
        // Order of addFrag fixes tab order: specialities at position 0, categories at position 1.
        adapter.addFrag(speciality_fragment, getResources().getString(R.string.bySpeciality));
        adapter.addFrag(category_fragment, getResources().getString(R.string.byCategory));
        viewPager.setAdapter(adapter);

        tabLayout = view.findViewById(R.id.pager_header);
        tabLayout.setupWithViewPager(viewPager);

        txtSearch=view.findViewById(R.id.txtSearch);
        // The hint is cleared while the field has focus and put back when focus leaves.
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    txtSearch.setHint("");
                }
                else {
                    txtSearch.setHint(getResources().getString(R.string.search));
                }
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-queries the two lists (empty text lists everything and restores
                // the hint). The listener below is told about every change, including the empty string.
                if (txtSearch.getText().toString().length()==0)
                    txtSearch.setHint(getResources().getString(R.string.search));
                // Both pages get the same text; each passes its own type letter so it reloads the
                // right list.
                speciality_fragment.ChangeData("S",txtSearch.getText().toString());
                category_fragment.ChangeData("C",txtSearch.getText().toString());
                if (mListener != null) {
                    mListener.onWhereCaluseChanged(txtSearch.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Forwards the uri to the host if one is attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, and a RuntimeException here
        // stops the attach otherwise.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no search or button callback reaches an activity this fragment has left.
        mListener = null;
    }
}
