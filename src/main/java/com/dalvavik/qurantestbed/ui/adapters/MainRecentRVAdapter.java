/*
 * Binds a list of recently read pages into RecyclerView rows, each showing its 1-based position, a
 * localized "page N" label, the bare page number and the date it was read. Both constructors load
 * three float dimension resources and the language preference from the default SharedPreferences.
 * The first also reads the "key_darkmode" preference, while the second takes the night-mode flag
 * from its caller. onCreateViewHolder picks a dark or light row layout from that flag,
 * RecentViewHolder looks up the row views once, and onBindViewHolder fills them and wires a click
 * that asks the hosting MainActivity to open the Quran at that page.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.RecentModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.fragments.BookmarkListFragment;
import com.dalvavik.qurantestbed.util.MultiText;

import java.util.List;

public class MainRecentRVAdapter extends BaseRVAdapter<MainRecentRVAdapter.RecentViewHolder> {
    private BookmarkListFragment fragment;
    /**
     * Scale factors read from dimension resources with getValue and getFloat, so those resources
     * must be declared as float values for the numbers to be meaningful.
     */
    private float largePercent, smallPercent, layoutPercent;
    private List<RecentModel> recentModels;
    /**
     * Chooses between the dark and light row layouts and is only set while constructing, so every
     * row of one adapter shares a theme.
     */
    private boolean isInNightMode = false;
    private Context mContext;
    private String langID;

    public MainRecentRVAdapter(Context context, BookmarkListFragment fragment,
                               List<RecentModel> recentModels) {
        this.mContext = context;
        this.fragment = fragment;
        this.recentModels = recentModels;

        TypedValue tempValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.bigger_text, tempValue, true);
        largePercent = tempValue.getFloat();

        TypedValue tempValue2 = new TypedValue();
        mContext.getResources().getValue(R.dimen.ui_normal_text, tempValue2, true);
        smallPercent = tempValue2.getFloat();

        TypedValue tempValue3 = new TypedValue();
        mContext.getResources().getValue(R.dimen.dynamic_row_height, tempValue3, true);
        layoutPercent = tempValue3.getFloat();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored language code defaults to "BM" and is lower-cased, so a stored "EN" becomes
        // "en".
        langID = prefs.getString("key_language", "BM").toLowerCase();

        // Only this constructor takes the theme from the "key_darkmode" preference, defaulting to
        // light.
        isInNightMode = prefs.getBoolean("key_darkmode", false);
    }

    /**
     * Performs the same setup as the other constructor, except that the caller decides the theme
     * and "key_darkmode" is not read.
     */
    public MainRecentRVAdapter(Context context, boolean isInNightMode, BookmarkListFragment fragment,
                               List<RecentModel> recentModels) {
        this.mContext = context;
        this.isInNightMode = isInNightMode;
        this.fragment = fragment;
        this.recentModels = recentModels;

        TypedValue tempValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.bigger_text, tempValue, true);
        largePercent = tempValue.getFloat();

        TypedValue tempValue2 = new TypedValue();
        mContext.getResources().getValue(R.dimen.ui_normal_text, tempValue2, true);
        smallPercent = tempValue2.getFloat();

        TypedValue tempValue3 = new TypedValue();
        mContext.getResources().getValue(R.dimen.dynamic_row_height, tempValue3, true);
        layoutPercent = tempValue3.getFloat();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        langID = prefs.getString("key_language", "BM").toLowerCase();
    }

    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The viewType argument plays no part here; the layout depends only on the adapter-wide
        // night-mode flag.
        if (isInNightMode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_recent_dark, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_recent_light, parent, false);
        }

        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final RecentModel recentModel = recentModels.get(position);
        // Positions are 0-based, so position 0 shows "1." and position 4 shows "5.".
        final String recentNo = String.valueOf(position + 1) + ".";

        String pageText = MultiText.getString(mContext, R.string.page);
        final String toolTipText = MultiText.getString(mContext, R.string.gotopage);

        // For page 45 the label is the localized page word followed by " 45", while recentPage
        // holds just "45".
        final String recentLabel = pageText + " " + recentModel.getPage();
        final String recentPage = "" + recentModel.getPage();

        holder.recentNoTv.setText(recentNo);
        holder.recentPageTv2.setText(recentLabel);
        holder.recentPageTv.setText(recentPage);
        holder.recentDateTv.setText(recentModel.getDateRead());
        // The listener captures the model bound at this moment, and the cast requires the
        // adapter's context to be a MainActivity, otherwise the click throws ClassCastException.
        holder.recentLayout.setOnClickListener((l) -> ((MainActivity) mContext).goToQuranActivity(recentModel.getPage()));

        // The tooltip text is the localized "go to page" string followed by the page number.
        MultiText.showTooltip(mContext, holder.recentLayout, toolTipText + " " + recentModel.getPage());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return recentModels != null ? recentModels.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the row position, so a given item's id changes when rows are inserted
        // or removed above it.
        return position;
    }

    /**
     * Caches the five row views found by id when the row is inflated, so binding does not repeat
     * the lookups.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout recentLayout;
        TextView recentNoTv;
        TextView recentDateTv;
        TextView recentPageTv;
        TextView recentPageTv2;

        RecentViewHolder(View view) {
            super(view);
            recentLayout = view.findViewById(R.id.recentLayout);
            recentNoTv = view.findViewById(R.id.recentNoTv);
            recentDateTv = view.findViewById(R.id.recentDateTv);
            recentPageTv = view.findViewById(R.id.recentPageTv);
            recentPageTv2 = view.findViewById(R.id.recentPageTv2);
        }
    }
}
