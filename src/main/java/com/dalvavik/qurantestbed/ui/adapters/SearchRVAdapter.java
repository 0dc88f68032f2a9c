/*
 * Binds search results to rows that show the surah and verse, a page label, and tafsir text with
 * every match of the query highlighted. The constructor reads the dark mode setting, the language
 * and the query once, from preferences and from the host activity, and binding reuses them for
 * each row. Tapping a row either hands the chosen result back to the calling screen or opens
 * QuranActivity at that verse, depending on which activity hosts the list. Highlighting searches a
 * lowercased copy of the text with diacritics removed and marks spans in the original text.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchTestActivity;

import java.text.Normalizer;
import java.util.List;

public class SearchRVAdapter extends BaseRVAdapter<SearchRVAdapter.SearchViewHolder> {

    /**
     * Static, so the adapter built most recently sets this for every instance and for the static
     * highlight method.
     */
    private static boolean isInNightMode;
    private List<SearchModel> searchModels;
    private Context mContext;
    private Activity mActivity;
    private String langID;
    private String page;
    private String textToHighlight;
    private float largePercent;
    private float smallPercent;
    private float layoutPercent;
    private int padding;

    public SearchRVAdapter(Context context, Activity activity, List<SearchModel> models) {
        this.mContext = context;
        this.searchModels = models;
        this.mActivity = activity;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        isInNightMode = prefs.getBoolean("key_darkmode", false);
        langID = prefs.getString("key_language", "BM").toLowerCase();
        // The page label is looked up by name from the language code, so "BM" gives the string
        // resource page_bm. A code with no such resource makes getString throw.
        page = mContext.getResources().getString(mContext.getResources().getIdentifier("page_" + langID, "string", mContext.getPackageName()));
        // The query is read from whichever of three activities hosts the list. If the context is
        // none of them, the last cast throws out of the constructor.
        try {
            textToHighlight = ((SearchActivity) mContext).queryText;
        } catch (ClassCastException e) {
            try {
                textToHighlight = ((SearchTestActivity) mContext).queryText;
            } catch (ClassCastException f) {
                textToHighlight = ((MainActivity) mContext).queryText;
            }
        }
        Log.i("TEXT", "textToHighlight: " + textToHighlight);
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, and getFloat reads the dimen as a plain float scale
        // factor.
        context.getResources().getValue(R.dimen.bigger_text, typedValue, true);
        largePercent = typedValue.getFloat();

        TypedValue smTypedValue = new TypedValue();
        context.getResources().getValue(R.dimen.ui_normal_text, smTypedValue, true);
        smallPercent = smTypedValue.getFloat();

        TypedValue layoutHeight = new TypedValue();
        context.getResources().getValue(R.dimen.dynamic_row_height, layoutHeight, true);
        layoutPercent = layoutHeight.getFloat();

        // The padding is derived from the large text factor through the base class helper.
        padding = percentagePadding(mContext, largePercent);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout variant follows the dark mode flag read in the constructor.
        if (isInNightMode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_search_dark, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_search_light, parent, false);
        }
        return new SearchRVAdapter.SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {

        final SearchModel searchModel = searchModels.get(position);

        // The labels are made non-clickable so that taps reach the listener on the row container.
        holder.search_verseTV.setClickable(false);
        holder.search_pageTV.setClickable(false);

        holder.search_verseTV.setText(searchModel.getSurahName() + " : " + searchModel.getAyatNo());
        String fullPageText = page + " " + searchModel.getPage();
        holder.search_pageTV.setText(fullPageText);
        String tafsirText = searchModel.getTafsir();
        holder.search_tafsirTV.setText(highlight(mContext, textToHighlight, tafsirText));
        if (holder.searchRL == null) { // layout without searchRL, the click goes on searchCL
            // Listeners are set on every bind because holders are reused, and each new listener
            // captures this position's model.
            holder.searchCL.setOnClickListener(view -> {
                try {
                    if (((SearchTestActivity) mContext).isFromQuranActivity) { // opened from QuranActivity, return the result
                        Intent data = new Intent();
                        data.putExtra("result", searchModel);
                        mActivity.setResult(Activity.RESULT_OK, data);
                        mActivity.finish();
                    } else { // otherwise open QuranActivity at the verse
                        Intent intent = new Intent(mContext, QuranActivity.class);
                        // POSITION carries the page number, while SURAH and VERSE go in a separate
                        // bundle that is merged into the same extras.
                        intent.putExtra("POSITION", searchModel.getPage());
                        Bundle bundle = new Bundle();
                        bundle.putInt("SURAH", searchModel.getSurah());
                        bundle.putInt("VERSE", searchModel.getAyatNo());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                } catch (ClassCastException e) { // not a SearchTestActivity, open QuranActivity at the verse
                    Intent intent = new Intent(mContext, QuranActivity.class);
                    intent.putExtra("POSITION", searchModel.getPage());
                    Bundle bundle = new Bundle();
                    bundle.putInt("SURAH", searchModel.getSurah());
                    bundle.putInt("VERSE", searchModel.getAyatNo());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        } else {
            // Same handling as above, attached to the RelativeLayout container when the inflated
            // layout has one.
            holder.searchRL.setOnClickListener(view -> {
                try {
                    if (((SearchTestActivity) mContext).isFromQuranActivity) {
                        Intent data = new Intent();
                        data.putExtra("result", searchModel);
                        mActivity.setResult(Activity.RESULT_OK, data);
                        mActivity.finish();
                    } else {
                        Intent intent = new Intent(mContext, QuranActivity.class);
                        intent.putExtra("POSITION", searchModel.getPage());
                        Bundle bundle = new Bundle();
                        bundle.putInt("SURAH", searchModel.getSurah());
                        bundle.putInt("VERSE", searchModel.getAyatNo());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                } catch (ClassCastException e) {
                    Intent intent = new Intent(mContext, QuranActivity.class);
                    intent.putExtra("POSITION", searchModel.getPage());
                    Bundle bundle = new Bundle();
                    bundle.putInt("SURAH", searchModel.getSurah());
                    bundle.putInt("VERSE", searchModel.getAyatNo());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }
        if (holder.searchIB != null) {
            holder.searchIB.setOnClickListener(view -> {
                // Removing the height cap and the ellipsis lets the tafsir text show in full, and
                // invalidate redraws the row.
                holder.search_tafsirTV.setMaxHeight(Integer.MAX_VALUE);
                holder.search_tafsirTV.setEllipsize(null);
                holder.searchRL.invalidate();
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return searchModels != null ? searchModels.size() : 0;
    }

    /**
     * Matches the lowercased query against a lowercased copy with combining diacritics stripped, so
     * case and accents in the text do not block a match.
     */
    private static CharSequence highlight(Context context, String search, String originalText) {
        // NFD splits a letter such as ā into a base letter plus a combining mark, and the regex
        // drops the mark. So "Allāh" becomes "allah", and the query "Allah" matches at 0.
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int start = normalizedText.indexOf(search.toLowerCase());
        if (start < 0) {
            // not found, nothing to do
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in normalized text
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                // Offsets come from the normalized text, and Math.min keeps each span within the
                // original string's length so setSpan always gets valid bounds.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());
                if (isInNightMode) {
                    highlighted.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.relevantYellow)),
                            spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    highlighted.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.relevantYellow)),
                            spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes at the end of the last match, so matches do not overlap: "aa"
                // in "aaaa" is marked at 0 and at 2.
                start = normalizedText.indexOf(search.toLowerCase(), spanEnd);
            }
            return highlighted;
        }
    }

    /**
     * Looks up every view that any row layout may contain. findViewById returns null for ids a
     * layout lacks, which is why binding checks searchRL and searchIB for null.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView search_pageTV;
        TextView search_verseTV;
        TextView search_tafsirTV;
        RelativeLayout searchRL;
        ConstraintLayout searchCL;
        ImageButton searchIB;

        public SearchViewHolder(View itemView) {
            super(itemView);
            search_pageTV = itemView.findViewById(R.id.search_pageTV);
            search_verseTV = itemView.findViewById(R.id.search_verseTV);
            search_tafsirTV = itemView.findViewById(R.id.search_tafsirTV);
            searchRL = itemView.findViewById(R.id.searchRL);
            searchCL = itemView.findViewById(R.id.searchCL);
            searchIB = itemView.findViewById(R.id.searchIB);
        }
    }
}
