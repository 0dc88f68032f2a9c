/*
 * Lists search results, each row showing the surah name with its verse number, a localized page
 * label, and tafsir text with every occurrence of the query highlighted. The constructor reads the
 * language and dark-mode preferences, resolves the "page_" string for that language, and takes the
 * query from the hosting activity, trying SearchActivity first and then SearchTestActivity.
 * getView reuses recycled rows through a tag-stored ViewHolder and passes the tafsir through
 * highlight. highlight matches the lower-cased query against an accent-stripped, lower-cased copy
 * and paints the same index ranges in the original text, green in night mode and yellow otherwise.
 */
package com.dalvavik.qurantestbed.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.activities.SearchActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchTestActivity;
import com.dalvavik.qurantestbed.util.BaseArrayAdapter;

import java.text.Normalizer;
import java.util.List;

public class SearchAdapter extends BaseArrayAdapter {
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances and overwritten by each new adapter; the static
     * highlight method reads it to pick the span colour.
     */
    private static boolean isInNightMode;
    private List<SearchModel> searchModels;
    private String langID;
    private String textToHighlight;
    private String page;
    private Context mContext;

    private class ViewHolder {
        TextView search_verseTV, search_pageTV, search_tafsirTV;
        DocumentView search_tafsirDV;
        RelativeLayout searchRL;
    }

    public SearchAdapter(@NonNull Context mContext, @LayoutRes int resource,
                         @NonNull List<SearchModel> objects) {
        super(mContext, resource, objects);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.mContext = mContext;
        this.searchModels = objects;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.langID = prefs.getString("key_language", "BM").toLowerCase();
        isInNightMode = prefs.getBoolean("key_darkmode", false);
        // The resource name is "page_" plus the language code, for example "page_bm"; a missing
        // resource makes getString throw Resources.NotFoundException.
        page = this.mContext.getResources().getString(this.mContext.getResources()
                .getIdentifier("page_" + langID, "string", this.mContext.getPackageName()));

        // The query is copied once here; if the context is neither activity, the second cast
        // throws ClassCastException out of the constructor.
        try {
            textToHighlight = ((SearchActivity) this.mContext).queryText;
        } catch (ClassCastException e) {
            textToHighlight = ((SearchTestActivity) this.mContext).queryText;
        }

        Log.i("TEXT", "textToHighlight: " + textToHighlight);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        // Only a fresh row is inflated with the theme layout; recycled rows keep theirs.
        if (convertView == null) {
            if (isInNightMode) {
                convertView = inflater.inflate(R.layout.row_search_dark, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.row_search_light, parent, false);
            }

            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Views are looked up again on every call, so the holder always points at the current
        // row's views.
        holder.search_verseTV = convertView.findViewById(R.id.search_verseTV);
        holder.search_pageTV = convertView.findViewById(R.id.search_pageTV);
        holder.search_tafsirTV = convertView.findViewById(R.id.search_tafsirTV);
        holder.searchRL = convertView.findViewById(R.id.searchRL);

        holder.search_verseTV.setClickable(false);
        holder.search_pageTV.setClickable(false);
        if (holder.search_tafsirDV != null) {
            holder.search_tafsirDV.setClickable(false);
            holder.search_tafsirDV.setFocusable(false);
            holder.search_tafsirDV.setFocusableInTouchMode(false);
        }

        // A result for verse 5 reads as the surah name followed by " : 5".
        final String searchVerseText = searchModels.get(position).getSurahName()  + " : " + searchModels.get(position).getAyatNo();
        final String searchPageText = page + " " + searchModels.get(position).getPage();

        holder.search_verseTV.setText(searchVerseText);
        holder.search_pageTV.setText(searchPageText);

        String tafsir = searchModels.get(position).getTafsir();
        // The query is matched lower-cased against lower-cased text.
        holder.search_tafsirTV.setText(highlight(textToHighlight, tafsir));

        return convertView;
    }

    // Matches against the text with diacritics stripped, then marks the same ranges in the original text
    private static CharSequence highlight(String search, String originalText) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex drops
        // the marks, so "é" becomes "e" and matches a query of "e".
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        String query = search.toLowerCase();
        int start = normalizedText.indexOf(query);

        // With no match, the plain original text is returned without any span.
        if (start < 0) {
            return originalText;
        } else {
            Spannable highlighted = new SpannableString(originalText);

            while (start >= 0) {
                // Math.min keeps both span ends inside originalText, so setSpan is never given an
                // index past its end.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());

                if (isInNightMode)
                    highlighted.setSpan(new BackgroundColorSpan(Color.GREEN), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    highlighted.setSpan(new BackgroundColorSpan(Color.YELLOW), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The next search starts at the end of the previous match, so matches never
                // overlap; query "aa" in "aaaa" marks 0 to 2 and 2 to 4.
                start = normalizedText.indexOf(query, spanEnd);
            }

            return highlighted;
        }
    }
}
