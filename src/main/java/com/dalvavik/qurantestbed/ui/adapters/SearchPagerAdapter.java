/*
 * Splits a flat list of search results into pages of 20 and serves one SearchFragment per page to
 * a ViewPager. setList must run before the pager asks for pages, and getCount reports zero until
 * it does. Each page's sublist reaches its fragment as a serializable argument. Fragments
 * currently attached are tracked by position so callers can reach the one on screen.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.fragments.SearchFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only the fragments currently attached: instantiateItem adds them and destroyItem
     * removes them.
     */
    SparseArray<SearchFragment> registeredFragments = new SparseArray<>();
    private List<List<SearchModel>> multipleList;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a restored fragment or a new one built by getItem, so the registry
        // holds whichever one is actually shown.
        SearchFragment fragment = (SearchFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {

        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // The cast holds because setList builds every page as an ArrayList.
        args.putSerializable("TEST", (Serializable) multipleList.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return multipleList == null ? 0 : multipleList.size();
    }


    @Override
    public int getItemPosition(Object object) {

        // Reporting every fragment as gone makes notifyDataSetChanged rebuild all pages, so a new
        // setList shows its results instead of the old fragments.
        return POSITION_NONE;


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public SearchFragment getRegisteredFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return registeredFragments.get(position);
    }

    // splits the results into pages of 20 items
    public void setList(List<SearchModel> modelList) {
        // modelList must not be null. For example, 45 results give pages of 20, 20 and 5, and an
        // empty list gives no pages.
        multipleList = new ArrayList<>();
        List<SearchModel> tempList = new ArrayList<>();
        for (SearchModel mod : modelList) {
            tempList.add(mod);
            if (tempList.size() == 20) {
                multipleList.add(tempList);
                tempList = new ArrayList<>();
            }
        }
        // Keeps the last partial page, and is skipped when the count is an exact multiple of 20,
        // so no empty page is added.
        if (!tempList.isEmpty()) {
            multipleList.add(tempList);
        }
    }
}
