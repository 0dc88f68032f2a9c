/*
 * Serves 114 TafsirFragment pages, one per surah, to a ViewPager inside TafsirActivity. The
 * activity's surah name map and its requested surah and verse fill in each page's arguments, so
 * the context must be a TafsirActivity.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.qurantestbed.ui.activities.TafsirActivity;
import com.dalvavik.qurantestbed.ui.fragments.TafsirFragment;

public class TafsirPagerAdapter extends FragmentStatePagerAdapter {

    private int page;
    private Context mContext;

    public TafsirPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions start at 0 and surahs at 1, so position 0 is surah 1.
        int surahIndex = position + 1;
        TafsirFragment rf = new TafsirFragment();
        Bundle args = new Bundle();
        args.putInt("SURAH", surahIndex);
        args.putString("NAME", ((TafsirActivity) mContext).mapSurahList.get(surahIndex));
        // Only the requested surah's page gets a verse, one less than requestedVerse: verse 5 is
        // passed as 4.
        if (surahIndex == ((TafsirActivity) mContext).requestedSurahIndex) {
            args.putInt("VERSE", ((TafsirActivity) mContext).requestedVerse - 1);
        }
        rf.setArguments(args);
        // The fragment is kept across configuration changes instead of being recreated.
        rf.setRetainInstance(true);
        return rf;
    }

    @Override
    public int getCount() {
        return 114;
    }
}
