/*
 * Lists the thirty juz in a RecyclerView using a sticky-header layout manager. One Juz entry per
 * number is built from database details when the view is created.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.Juz;
import com.dalvavik.qurantestbed.ui.adapters.MainJuzRVAdapter;
import com.dalvavik.qurantestbed.util.BaseFragment;
import com.dalvavik.qurantestbed.util.QuranDBHandler;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class JuzListFragment extends BaseFragment {

    private boolean isInNightMode;
    private RecyclerView juzRV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInNightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_darkmode", false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_juz_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        juzRV = view.findViewById(R.id.juzRV);

        // A local handler used only by the loop below, which runs thirty queries on the main
        // thread before the list appears.
        QuranDBHandler dbHandler = new QuranDBHandler(getActivity(), null, null, 1);

        List<Juz> juzList = new ArrayList<>();
        // Juz numbers run from 1 to 30 inclusive and each is paired with getJuzDetails for the
        // same number, so list index i-1 holds juz i.
        for(int i = 1; i <= 30; i++) {
            juzList.add(new Juz(i, dbHandler.getJuzDetails(getActivity(), i)));
        }

        RecyclerView.LayoutManager juzListLayoutManager = new StickyHeaderLayoutManager();
        juzRV.setLayoutManager(juzListLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(juzRV.getContext(), DividerItemDecoration.VERTICAL);
        juzRV.addItemDecoration(dividerItemDecoration);
        juzRV.setItemAnimator(new DefaultItemAnimator());

        // Glide.with(this) ties the adapter's image loading to this fragment's lifecycle.
        MainJuzRVAdapter juzRVAdapter = new MainJuzRVAdapter(getActivity(), Glide.with(this), juzList);
        juzRV.setAdapter(juzRVAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; onViewCreated finds it again the next time a view is created.
        juzRV = null;
    }

}
