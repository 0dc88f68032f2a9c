/*
 * Supplies three pager tabs: the surah list, the juz list and the bookmark list. One fragment of
 * each kind is created when the adapter is built and handed out by getItem. instantiateItem passes
 * every call to FragmentPagerAdapter, which may return a fragment the FragmentManager already
 * holds rather than the field instance. It then records whichever fragment is actually attached,
 * by position, so getRegisteredFragment returns that live instance. Tab titles come from localized
 * strings in upper case, and all of them are blanked when the "key_tab" preference is "2".
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.ui.fragments.BookmarkListFragment;
import com.dalvavik.qurantestbed.ui.fragments.JuzListFragment;
import com.dalvavik.qurantestbed.ui.fragments.SurahListFragment;
import com.dalvavik.qurantestbed.util.MultiText;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    /**
     * Filled in instantiateItem and keyed by page position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private SurahListFragment fragment1 = new SurahListFragment();
    private JuzListFragment fragment2 = new JuzListFragment();
    private BookmarkListFragment fragment3 = new BookmarkListFragment();

    public MainPagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        // The casts depend on getItem's order (0 surah, 1 juz, 2 bookmark); reordering one without
        // the other would make these casts throw.
        switch (position) {
            case 0:
                SurahListFragment surahListFragment = (SurahListFragment)
                        super.instantiateItem(container, position);
                registeredFragments.put(position, surahListFragment);

                return surahListFragment;
            case 1:
                JuzListFragment juzListFragment = (JuzListFragment)
                        super.instantiateItem(container, position);
                registeredFragments.put(position, juzListFragment);

                return juzListFragment;
            case 2:
                BookmarkListFragment bookmarkListFragment = (BookmarkListFragment)
                        super.instantiateItem(container, position);
                registeredFragments.put(position, bookmarkListFragment);

                return bookmarkListFragment;
            default:
                SurahListFragment surahListFragment1 = (SurahListFragment)
                        super.instantiateItem(container, position);
                registeredFragments.put(position, surahListFragment1);
                return surahListFragment1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for positions outside 0 to 2; getCount keeps the pager within that range.
        switch (position) {
            case 0:
                return fragment1;
            case 1:
                return fragment2;
            case 2:
                return fragment3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Kept only for positions outside 0 to 2; valid positions replace it with a localized
        // title.
        String pageTitle = "SURAH";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        switch (position) {
            case 0:
                pageTitle = MultiText.getString(mContext, R.string.tab_surah);
                break;
            case 1:
                pageTitle = MultiText.getString(mContext, R.string.tab_juz);
                break;
            case 2:
                pageTitle = MultiText.getString(mContext, R.string.tab_bookmark);
                break;
        }

        String tablist = prefs.getString("key_tab", "0");
        Log.i("SET", "tabID: " + tablist);

        // Compared without regard to case; any value other than "2", including the default "0",
        // keeps the titles.
        if (tablist.equalsIgnoreCase("2")) {
            pageTitle = "";
        }

        return pageTitle.toUpperCase();
    }

    /**
     * Returns null for a position whose fragment has not yet passed through instantiateItem.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
