/*
 * One scrollable list page for either categories ("C") or specialities (any other type), read from
 * AppUtilDAO with an optional search filter. onCreate loads the full list for the type in the
 * "ITEM_TYPE" argument and builds a display list that may hold an empty BaseItem where a native ad
 * goes; onCreateView binds that list to a RecyclerView. ChangeData repeats the load with a search
 * text and swaps in a new adapter. Ad placeholders are skipped when the "PURCHASED" default
 * preference is true or AppConfig.ADMOB_NATIVE is off.
 */
package com.zenlevio.surgery.instruments.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlevio.surgery.instruments.OnFragmentInteractionListener;
import com.zenlevio.surgery.instruments.R;
import com.zenlevio.surgery.instruments.adapters.AdapterBaseItem;
import com.zenlevio.surgery.instruments.app.AppConfig;
import com.zenlevio.surgery.instruments.database.AppUtilDAO;
import com.zenlevio.surgery.instruments.objects.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class category_lst_fragment extends Fragment {
    String itemType;
    RecyclerView baseItemRv;
    AdapterBaseItem adapter;
    private AppUtilDAO dao;
    /**
     * Rows as returned by the DAO, before any ad placeholder is added.
     */
    List<BaseItem> lst= new ArrayList<>();

    /**
     * The list the adapter shows: the rows of lst plus at most one empty BaseItem for an ad.
     */
    ArrayList <BaseItem> lstWithAdz = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    /**
     * The type letter is stored in the arguments, so it survives recreation and lets the parent
     * fragment tell restored pages apart.
     */
    public static category_lst_fragment newInstance(String itemType) {
        category_lst_fragment fragment = new category_lst_fragment();
        Bundle args = new Bundle();
        args.putString("ITEM_TYPE", itemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because onCreate runs after onAttach.
        dao = new AppUtilDAO(getContext());
        // Without arguments both lists stay empty, itemType stays null and the page shows nothing
        // until ChangeData is called.
        if (getArguments() != null) {
            itemType = getArguments().getString("ITEM_TYPE");
            // Loads the full list with an empty filter; any type other than "C" reads
            // specialities.
            if (itemType.equals("C")){
                lst=dao.GetAllCategories("");
            }
            else {
                lst=dao.GetAllSpecialities("");
            }
            //caz of admob implementation need to add empty objects after so many items
            lstWithAdz=new ArrayList<>();
            // Worked example with ADMOB_NATIVE_INTERVAL 5 and 8 rows: rows 0 to 4 fill positions 0
            // to 4, the size then equals 5, so an empty item goes in at position 5 and rows 5 to 7
            // follow, 9 items in all. The size only grows, so it equals the interval at most once
            // and at most one placeholder is inserted.
            for (int i=0;i<lst.size();i++){
                if (!GetPurchased()) {
                    if (AppConfig.ADMOB_NATIVE) {
                        if (lstWithAdz.size() == AppConfig.ADMOB_NATIVE_INTERVAL) {
                            BaseItem newObj = new BaseItem();

                            //add to the list
                            lstWithAdz.add(newObj);
                        }
                    }
                }
                //add to the list
                lstWithAdz.add(lst.get(i));

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_lst_fragment_layout, container, false);

        baseItemRv=view.findViewById(R.id.baseItemRv);
        // The adapter is bound to the list built in onCreate; ChangeData later replaces both.
        adapter=new AdapterBaseItem(getActivity(),lstWithAdz);
        baseItemRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        baseItemRv.setAdapter(adapter);
        return view;
    }

    /**
     * Uses the type passed in, not the stored itemType, and must run after onCreateView because it
     * updates baseItemRv.
     */
    public void ChangeData ( String itemType,String search){
        dao = new AppUtilDAO(getContext());
        if (itemType.equals("C")){
            lst=dao.GetAllCategories(search);
        }
        else {
            lst=dao.GetAllSpecialities(search);
        }
        //caz of admob implementation need to add empty objects after so many items
        lstWithAdz=new ArrayList<>();
        for (int i=0;i<lst.size();i++){
            if (!GetPurchased()) {
                if (AppConfig.ADMOB_NATIVE) {
                    if (lstWithAdz.size() == AppConfig.ADMOB_NATIVE_INTERVAL) {
                        BaseItem newObj = new BaseItem();

                        //add to the list
                        lstWithAdz.add(newObj);
                    }
                }
            }
            //add to the list
            lstWithAdz.add(lst.get(i));
        }

        adapter = new AdapterBaseItem(getActivity(), lstWithAdz);
        // Clearing the adapter first detaches the old one and its views before the new list is
        // bound.
        baseItemRv.setAdapter(null);
        baseItemRv.setAdapter(adapter);
        // The adapter is new, so this only asks the RecyclerView to lay out the fresh rows.
        adapter.notifyDataSetChanged();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads the "PURCHASED" flag from the default shared preferences, false when never set, so ad
     * placeholders are inserted until a purchase is stored.
     */
    private Boolean GetPurchased(){
        SharedPreferences prefs;
        prefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PURCHASED",false);
    }
}
