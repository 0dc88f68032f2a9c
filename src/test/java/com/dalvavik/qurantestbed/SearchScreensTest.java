/*
 * Drives the two search screens under Robolectric with the language preference set to EN. The
 * paged screen splits matches across a ViewPager and hands the chosen match back as an activity
 * result. The list screen instead opens the reader at the chosen verse. Each test writes the
 * preference before building its activity, then submits queries through the SearchView. It calls
 * idle() before reading result texts, and reaches rows through the holder at adapter position 0 of
 * the searchRV list.
 */
package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the two search screens. */
public class SearchScreensTest extends AppTest {

    /**
     * Reads the shown text of a TextView by id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the holder bound to adapter position 0, or null when that row is not laid out, so
     * callers must have results on screen first.
     */
    private static RecyclerView.ViewHolder firstRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.searchRV);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void pagedSearchReturnsResult() {
        // The language key is written before setup, so the English labels asserted below are the
        // ones the screen shows.
        prefs().edit().putString("key_language", "EN").commit();
        Activity search = Robolectric.buildActivity(SearchTestActivity.class).setup().get();
        SearchView query = search.findViewById(R.id.searchSV);
        // Submitting with true runs the search. 45 matches at 20 per page give three pages, 1-20,
        // 21-40 and 41-45, which the adapter count and range labels below trace.
        query.setQuery("mercy", true);
        idle();
        assertEquals("45 RESULTS FOUND", text(search, R.id.searchTV));
        assertEquals("Showing 1-20", text(search, R.id.searchTV2));
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchIV).getVisibility());
        ViewPager pager = search.findViewById(R.id.searchVP);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the last page, index 2, changes the range label, which is spaced differently
        // from the first page's "Showing 1-20".
        pager.setCurrentItem(2);
        idle();
        assertEquals("Showing 41 - 45", text(search, R.id.searchTV2));
        pager.setCurrentItem(0);
        idle();
        // Back on page 0, the first row's tafsir text must carry a BackgroundColorSpan whose
        // covered text, lowercased, is the query word.
        RecyclerView.ViewHolder row = firstRow(search);
        Spanned tafsir = (Spanned) ((TextView) row.itemView.findViewById(R.id.search_tafsirTV)).getText();
        BackgroundColorSpan[] spans = tafsir.getSpans(0, tafsir.length(), BackgroundColorSpan.class);
        assertEquals("mercy", tafsir.subSequence(tafsir.getSpanStart(spans[0]), tafsir.getSpanEnd(spans[0])).toString().toLowerCase());
        // Tapping a row ends the screen with RESULT_OK and a SearchModel under the extra "result"
        // rather than opening another screen.
        row.itemView.findViewById(R.id.searchRL).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertTrue(shadowOf(search).getResultIntent().getSerializableExtra("result") instanceof SearchModel);
        assertTrue(search.isFinishing());
    }

    @Test
    public void listSearchOpensReader() {
        prefs().edit().putString("key_language", "EN").commit();
        // SearchActivity is the list variant: the query is only set, not submitted, and the search
        // runs when the first child of searchRL2 is clicked.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.searchSV)).setQuery("zamzam", false);
        ((ViewGroup) search.findViewById(R.id.searchRL2)).getChildAt(0).performClick();
        idle();
        assertEquals("1 RESULTS FOUND", text(search, R.id.search_resultTV));
        firstRow(search).itemView.findViewById(R.id.searchRL).performClick();
        // The single match's row opens QuranActivity with POSITION, SURAH and VERSE extras; the
        // default 0 passed to each getIntExtra makes a missing extra fail its check.
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(266, reader.getIntExtra("POSITION", 0));
        assertEquals(50, reader.getIntExtra("SURAH", 0));
        assertEquals(3, reader.getIntExtra("VERSE", 0));
        ((SearchView) search.findViewById(R.id.searchSV)).setQuery("ab", true);
        // The two-letter query submitted just above leaves the list with no child views.
        idle();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.searchRV)).getChildCount());
    }

    @Test
    public void pagedSearchRulesAndClose() {
        prefs().edit().putString("key_language", "EN").commit();
        Activity search = Robolectric.buildActivity(SearchTestActivity.class).setup().get();
        SearchView query = search.findViewById(R.id.searchSV);
        // Queries are checked before any search runs. "m e" draws the at-least-3-characters toast,
        // and "mercy7", which holds a digit, draws the letters-only toast. Both toasts are read
        // without idle(), so they are raised during the submit itself.
        query.setQuery("m e", true);
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        query.setQuery("mercy7", true);
        assertEquals("Please use letters only (A-Z)", ShadowToast.getTextOfLatestToast());
        query.setQuery("zamzam", true);
        idle();
        assertEquals("1 RESULTS FOUND", text(search, R.id.searchTV));
        // With a single result the searchIV image is GONE, unlike the 45-result search where it
        // was VISIBLE.
        assertEquals(View.GONE, search.findViewById(R.id.searchIV).getVisibility());
        query.setQuery("zebra", true);
        idle();
        assertEquals("NO RESULTS FOUND", text(search, R.id.searchTV));
        query.setQuery("mercy", true);
        idle();
        // The SearchView's own close button clears the query. It must also hide searchRL and
        // searchIV2 and leave the pager adapter with no pages.
        query.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals("", query.getQuery().toString());
        assertEquals(View.GONE, search.findViewById(R.id.searchRL).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.searchIV2).getVisibility());
        assertEquals(0, ((ViewPager) search.findViewById(R.id.searchVP)).getAdapter().getCount());
    }
}
