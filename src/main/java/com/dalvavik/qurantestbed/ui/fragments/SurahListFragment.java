/*
 * Lists every surah returned by QuranDBHandler in a vertical RecyclerView with divider lines; each
 * row is built by MainSurahRVAdapter from one fixed row layout. The handler is created in onCreate
 * and the list is read once in onViewCreated. On a configuration change, a new adapter is set over
 * the same list while keeping the first visible row. onDetach drops the view, list and handler
 * references.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SurahModel;
import com.dalvavik.qurantestbed.ui.adapters.MainSurahRVAdapter;
import com.dalvavik.qurantestbed.util.BaseFragment;
import com.dalvavik.qurantestbed.util.QuranDBHandler;

import java.util.List;

public class SurahListFragment extends BaseFragment
{
    public RecyclerView surahRV;
    private List<SurahModel> surahModels;
    
    private QuranDBHandler dbHandler;
    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Created once per fragment instance for loadSurahs to use, and cleared in onDetach.
        dbHandler = new QuranDBHandler(getContext(), null, null, 1);
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_test_surah_list, container, false);
        
        return view;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        surahRV = (RecyclerView) view.findViewById(R.id.surahRV);

        // Runs the query on the calling thread each time the view is created and keeps the result,
        // so onConfigurationChanged can reuse it without querying again.
        surahModels = loadSurahs();
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());
        surahRV.setLayoutManager(linearLayoutManager);
        final RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(
                surahRV.getContext(),
                DividerItemDecoration.VERTICAL);
        surahRV.addItemDecoration(dividerItemDecoration);
        surahRV.setItemAnimator(new DefaultItemAnimator());
        int rowLayout = R.layout.row_surah_even_light;

        surahRV.setAdapter(new MainSurahRVAdapter(getActivity(), this, rowLayout, surahModels));
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Depends on onViewCreated having set surahRV with a LinearLayoutManager. The first
        // visible position is read before the adapter is swapped, because a new adapter starts the
        // list from the top; scrolling back, for example to row 40, restores the user's place.
        LinearLayoutManager llm = (LinearLayoutManager) surahRV.getLayoutManager();
        int first = llm.findFirstVisibleItemPosition();

        int rowLayout = R.layout.row_surah_even_light;
        // Rebind the adapter and keep the scroll position
        surahRV.setAdapter(new MainSurahRVAdapter(getActivity(), this, rowLayout, surahModels));

        surahRV.scrollToPosition(first);
    }

    private List<SurahModel> loadSurahs()
    {
        return dbHandler.retrieveAllSurah(getActivity());
    }

    @Override public void onDetach()
    {
        super.onDetach();
        // From here until a new view is created, onConfigurationChanged would find surahRV null.
        surahRV = null;
        surahModels = null;
        dbHandler = null;
    }
}
