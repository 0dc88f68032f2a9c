/*
 * Shows the tafsir of one surah in a ListView and jumps to a requested verse. onCreate reads the
 * surah index, verse index and name from the arguments. onViewCreated loads the rows through the
 * hosting TafsirActivity's dbHandler and langID and binds them with TafsirAdapter. onPause writes
 * surahNo and verseNo back into that activity, so the host must be a TafsirActivity. Two static
 * helpers find the on-screen row for a list position and smooth-scroll a list so that position
 * ends at the top.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.TafsirActivity;
import com.dalvavik.qurantestbed.ui.adapters.TafsirAdapter;
import com.dalvavik.qurantestbed.util.TafsirXMLParser;

import java.util.List;

public class TafsirFragment extends Fragment
{
    private List<TafsirModel> tafsirModelList;
    private ListView tafsirListView;
    private static boolean isInNightMode;
    private int requestedVerseIndex = 0;
    private int requestedSurahIndex = 0;
    private String surahName = "";

    private int surahNo = 0;
    private int verseNo = 0;

    private TafsirXMLParser parser = new TafsirXMLParser();


    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("STATE", "TafsirFragment onCreate()");
        // getArguments() returns null when no arguments were set, and the NullPointerException
        // path then keeps surah 0, verse 0 and an empty name. A missing key inside a present
        // Bundle instead gives 0 from getInt.
        try
        {
            requestedSurahIndex = this.getArguments().getInt("SURAH");
            requestedVerseIndex = this.getArguments().getInt("VERSE");
            surahName = (this.getArguments().getString("NAME"));
            setUserVisibleHint(false);
        }
        catch (NullPointerException ne)
        {
            // No arguments were passed; keep the defaults
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        Log.d("STATE", "TafsirFragment onCreateView()");

        return inflater.inflate(R.layout.fragment_tafsir, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d("STATE", "TafsirFragment onViewCreated()");

        tafsirListView = (ListView) view.findViewById(R.id.tafsirListView);
        // Tags the list with the surah index so lists for different surahs can be told apart; for
        // example, index 2 gives "lv2".
        tafsirListView.setTag("lv" + requestedSurahIndex);
        tafsirModelList = ((TafsirActivity)getActivity()).dbHandler
                .retrieveSurah(getActivity(), requestedSurahIndex,
                        ((TafsirActivity)getActivity()).langID);
        Log.d("FRAGMENT", "tafsirModelList.size():" + tafsirModelList.size());
        tafsirListView.setAdapter(new TafsirAdapter(getActivity(), R.layout.row_tafsir_light, tafsirModelList));
        // Jumps to the requested verse without animation; the index counts rows of
        // tafsirModelList.
        tafsirListView.setSelection(requestedVerseIndex);
    }

    /**
     * Returns early when the row is on screen at the top, or sits lower but the list can't scroll
     * further down. Otherwise it installs a one-shot listener that, once scrolling goes idle,
     * removes itself and posts setSelection so the row lands exactly at the top. The smooth scroll
     * itself is posted to run after the current message. Both Handlers bind to the calling
     * thread's Looper.
     */
    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position)
    {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1))))
        {
            return;
        }

        view.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount)
            {

            }

            @Override public void onScrollStateChanged(final AbsListView listView,
                    final int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    listView.setOnScrollListener(null);

                    // Snap to the exact position once scrolling has stopped
                    new Handler().post(new Runnable()
                    {
                        @Override public void run()
                        {
                            listView.setSelection(position);
                        }
                    });

                }
            }
        });

        // Perform scrolling to position
        new Handler().post(new Runnable()
        {
            @Override public void run()
            {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }



    @Override public void onPause()
    {
        super.onPause();
        Log.d("STATE", "TafsirFragment onPause()");
        ((TafsirActivity)getActivity()).surahNo = surahNo;
        ((TafsirActivity)getActivity()).verseNo = verseNo;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Converts an adapter position to a child index by subtracting the first visible position.
     * With position 12 and first visible 10, it returns child 2 if at least three children are
     * laid out, and null when the row is off screen.
     */
    public static View getChildAtPosition(final AdapterView view, final int position)
    {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount()))
        {
            return view.getChildAt(index);
        }
        else
        {
            return null;
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        Log.d("STATE", "TafsirFragment onDestroy()");
    }
}
