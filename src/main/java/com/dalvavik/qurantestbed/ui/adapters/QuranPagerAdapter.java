/*
 * Feeds a ViewPager with 604 page fragments, one per drawable named "p1" through "p604", whose
 * resource ids are looked up once in the constructor. getItem builds a QuranPageFragment carrying
 * the image id, its index and a night-mode flag read from the "QURAN" preferences file at creation
 * time. instantiateItem and destroyItem maintain a position-to-fragment map of live pages, so
 * getRegisteredFragment returns the fragment currently attached at a position, or null.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.ui.fragments.QuranPageFragment;

import java.util.ArrayList;
import java.util.List;

public class QuranPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Integer> pages = new ArrayList<>();
    /**
     * Holds only fragments that are currently instantiated, keyed by pager position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private Context mContext;

    public QuranPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;

        // Index 0 holds the id of "p1", so pager position n shows drawable p(n+1); a missing
        // drawable is stored as id 0.
        for (int i = 1; i <= 604; i++) {
            final String name = "p" + i;
            pages.add(mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()));
        }
    }

    @Override
    public Fragment getItem(int position) {
        QuranPageFragment fragment = new QuranPageFragment();

        Bundle args = new Bundle();
        args.putInt("IMAGE_ID", pages.get(position));
        args.putInt("INDEX", position);

        // Read from the "QURAN" file under "InNight" each time a page fragment is created,
        // separately from the default-preferences "key_darkmode" flag.
        final boolean isInNightMode = mContext.getSharedPreferences("QURAN", Context.MODE_PRIVATE)
                .getBoolean("InNight", false);
        args.putBoolean("NIGHTMODE", isInNightMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the 604 ids loaded into pages, since getItem indexes that list by
        // position.
        return 604;
    }

    // Forces pages to be recreated whenever the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment restored from saved state instead of calling
        // getItem; the cast assumes every page is a QuranPageFragment.
        QuranPageFragment imageFragment = (QuranPageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, imageFragment);
        return imageFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry first keeps the map limited to fragments the pager still holds.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
