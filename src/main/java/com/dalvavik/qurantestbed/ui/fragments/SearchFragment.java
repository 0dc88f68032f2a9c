/*
 * Shows search results passed in through the fragment's arguments as a vertical list. The divider
 * drawable follows the key_darkmode preference.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.adapters.SearchRVAdapter;

import java.util.List;

public class SearchFragment extends Fragment {

    private RecyclerView searchRV;
    private boolean isInNightMode = false;
    public List<SearchModel> searchModelList;

    SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // The arguments must carry a Serializable list under TEST. The cast is unchecked, so a list
       // of another element type fails only when its items are read.
       searchModelList = (List<SearchModel>) getArguments().getSerializable("TEST");
       preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
       isInNightMode = preferences.getBoolean("key_darkmode", false);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        view.findViewById(R.id.searchLV);

        searchRV = view.findViewById(R.id.searchRV);

        // Runs after searchRV is found because setRVAdapter uses it directly.
        setRVAdapter();

    }

    /**
     * Each call adds one more divider decoration to searchRV, so it runs once per created view.
     */
    private void setRVAdapter() {

        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        searchRV.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);

        // The night flag, read once in onCreate, picks only the divider drawable; the layout is
        // the same in both modes.
        if(isInNightMode) {
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.dark_divider));
        } else {
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.white_divider));
        }
        searchRV.addItemDecoration(dividerItemDecoration);
        searchRV.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the list from the arguments as it is, with no copy made here.
        SearchRVAdapter searchRVAdapter = new SearchRVAdapter(getActivity(), getActivity(), searchModelList);
        searchRV.setAdapter(searchRVAdapter);

    }

}
