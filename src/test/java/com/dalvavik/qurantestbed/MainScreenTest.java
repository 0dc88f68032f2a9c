/*
 * Runs the main screen end to end in English: splash hand-off, the surah, juz and bookmark tabs,
 * recent pages, toolbar search, the first-run tip and the daily reminder. Screens load their lists
 * off the main thread, so helpers advance the main looper by 500 ms before reading views. Most
 * tests check the reader Intent a click starts rather than opening the reader. Data values such as
 * 45 results or page 266 come from the bundled database.
 */
package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.activities.MuqaddimahActivity;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.activities.SplashActivity;
import com.dalvavik.qurantestbed.ui.fragments.BookmarkListFragment;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.WeeklyReceiver;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {


    private ActivityController<MainActivity> main(Intent intent) {
        // The language is saved before the activity is built, because tab titles, toasts and
        // result counts are read in it; 500 ms lets the list loads and delayed posts run.
        prefs().edit().putString("key_language", "EN").commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        idleFor(500);
        return c;
    }

    private static RecyclerView list(Activity a, int tab, int id) {
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.mainPager)).setCurrentItem(tab, false);
        idleFor(500);
        return a.findViewById(id);
    }

    private static View row(RecyclerView rv, int position, int id) {
        // Only rows that have been laid out have a view holder; for a row off screen this
        // dereferences null.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void assertReader(Intent i, int page) {
        assertEquals(QuranActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(page, i.getIntExtra("POSITION", -1));
    }

    @Test
    public void splashOpensMainWithTitleAndTabsInLanguage() throws Exception {
        prefs().edit().putString("key_language", "EN").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        // Splash starts the main screen and finishes itself; the captured intent is then used to
        // launch main.
        assertTrue(splash.isFinishing());
        Activity main = main(next).get();
        assertEquals("Al-Quran", ((TextView) main.findViewById(R.id.toolbarTextView)).getText().toString());
        TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++)
            assertEquals(Arrays.asList("SURAH", "JUZ", "BOOKMARK").get(i), tabs.getTabAt(i).getText().toString());
    }

    @Test
    public void surahRowOpensReaderAndInfoOpensIntroduction() {
        Activity main = main(null).get();
        RecyclerView rv = list(main, 0, R.id.surahRV);
        assertEquals(114, rv.getAdapter().getItemCount());
        row(rv, 1, R.id.surahLayout).performClick();
        // Adapter row 1 is the second surah, which opens the reader at page 8; its info button
        // passes SURAH 2, so surah numbers are one more than row indexes.
        assertReader(nextStarted(main), 8);
        row(rv, 1, R.id.infoIB1).performClick();
        Intent intro = nextStarted(main);
        assertEquals(MuqaddimahActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(2, intro.getIntExtra("SURAH", -1));
    }

    @Test
    public void juzListHasThirtySectionsAndOpensReader() {
        Activity main = main(null).get();
        RecyclerView rv = list(main, 1, R.id.juzRV);
        assertEquals(30, ((org.zakariya.stickyheaders.SectioningAdapter) rv.getAdapter()).getNumberOfSections());
        // Row 0 is the Juz 1 section header, and clicking it opens page 1. Row 1 is the section's
        // first item, and its shown page must match the POSITION it opens.
        assertEquals("Juz 1", ((TextView) row(rv, 0, R.id.tvHeader1)).getText().toString());
        row(rv, 0, R.id.headerLayout).performClick();
        assertReader(nextStarted(main), 1);
        TextView page = (TextView) row(rv, 1, R.id.tvJuzPage);
        row(rv, 1, R.id.juzLayout).performClick();
        assertReader(nextStarted(main), Integer.parseInt(page.getText().toString()));
    }

    @Test
    public void recentAndBookmarksOpenDeleteAndTogglePlaceholders() throws Exception {
        QuranDBHandler db = new QuranDBHandler(context(), null, null, 1);
        db.addBookmark(context(), "q_1");
        db.addBookmark(context(), "q_300");
        ActivityController<MainActivity> c = main(null);
        MainActivity main = c.get();
        RecyclerView bookmarks = list(main, 2, R.id.bookmarkRV);
        View recentPlaceholder = main.findViewById(R.id.recentPlaceholderTV);
        assertEquals(View.VISIBLE, recentPlaceholder.getVisibility());
        assertEquals(2, bookmarks.getAdapter().getItemCount());

        row(bookmarks, 1, R.id.bookmarkLayout).performClick();
        // Row 1 holds q_300, which the data puts on page 266.
        assertReader(nextStarted(main), 266);
        db.addToRecent(266, "Jan 01, 2024"); // the reader writes its page when left
        // The recent list reloads only when the screen comes back, so the activity is cycled
        // through restart to resume.
        c.pause().stop().restart().start().resume();
        idleFor(500);
        RecyclerView recent = main.findViewById(R.id.recentRV);
        assertEquals(View.GONE, recentPlaceholder.getVisibility());
        assertEquals(1, recent.getAdapter().getItemCount());
        row(recent, 0, R.id.recentLayout).performClick();
        assertReader(nextStarted(main), 266);

        bookmarks = main.findViewById(R.id.bookmarkRV);
        // The row's delete button removes one of the two bookmarks from the table.
        row(bookmarks, 0, R.id.bookmarkIB1).performClick();
        idleFor(500);
        assertEquals(1, db.retrieveBookmark().size());
        BookmarkListFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BookmarkListFragment) fragment = (BookmarkListFragment) f;
        ItemTouchHelper helper = null;
        for (int i = 0; i < bookmarks.getItemDecorationCount(); i++)
            if (bookmarks.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) bookmarks.getItemDecorationAt(i);
        // ItemTouchHelper keeps its callback private, and the test calls onSwiped on it directly
        // to act as a left swipe.
        Field cb = ItemTouchHelper.class.getDeclaredField("mCallback");
        cb.setAccessible(true);
        ((ItemTouchHelper.Callback) cb.get(helper)).onSwiped(bookmarks.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idleFor(500);
        assertEquals(0, db.retrieveBookmark().size());
        assertEquals(0, fragment.bookmarkModelList.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookmarkPlaceholderTV).getVisibility());

        // A swipe while a refresh has read the table but not yet shown it acts on the rows shown
        db.addBookmark(context(), "q_1");
        db.addBookmark(context(), "q_300");
        // With the inline executor the background read runs at once, but its result is delivered
        // through the main looper. The second task therefore has read only q_300 while the screen
        // still shows q_1 and q_300. Swiping row 1 must delete q_300; the freshly read list has no
        // row 1 at all.
        fragment.getDataTask();
        idleFor(500);
        db.deleteBookmarkRow(context(), "q_1"); // removed in the reader
        fragment.getDataTask();
        ((ItemTouchHelper.Callback) cb.get(helper)).onSwiped(bookmarks.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idleFor(500);
        assertFalse(db.isBookmarked(context(), "q_300"));
        // A refresh still waiting when the screen closes never runs
        List<Runnable> waiting = new ArrayList<>();
        // Queued instead of run, so the task can be started only after the activity is destroyed;
        // the test passes if running and idling it throws nothing.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        fragment.getDataTask();
        c.pause().stop().destroy();
        waiting.get(0).run();
        idle();
    }

    @Test
    public void toolbarSearchValidatesPagesHighlightsOpensAndBackCloses() {
        MainActivity main = main(null).get();
        MenuItem item = ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView sv = (SearchView) item.getActionView();
        // "a b" is three characters with the space, yet it draws the length toast, so the space
        // does not count.
        sv.setQuery("a b", true);
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        sv.setQuery("ab1", true);
        assertEquals("Please use letters only (A-Z)", ShadowToast.getTextOfLatestToast());

        // Uppercase input finds the same 45 results as the lowercase database search. Results come
        // 20 to a page, so 45 fill three pages and the next-page arrow shows.
        sv.setQuery("MERCY", true);
        idleFor(500);
        assertEquals("45 RESULTS FOUND", ((TextView) main.findViewById(R.id.searchTV)).getText().toString());
        TextView range = main.findViewById(R.id.searchTV2);
        assertEquals("Showing 1-20", range.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchIV).getVisibility());
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.searchVP)).setCurrentItem(1);
        idleFor(500);
        assertEquals("Showing 21 - 40", range.getText().toString());

        sv.setQuery("ZamZam", true);
        idleFor(500);
        assertEquals("1 RESULTS FOUND", ((TextView) main.findViewById(R.id.searchTV)).getText().toString());
        RecyclerView results = main.findViewById(R.id.searchRV);
        TextView text = (TextView) row(results, 0, R.id.search_tafsirTV);
        Spanned spanned = (Spanned) text.getText();
        BackgroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // The highlight covers the match in the text's own casing, although the query was typed as
        // ZamZam.
        assertEquals("Zamzam", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        row(results, 0, R.id.searchRL).performClick();
        Intent reader = nextStarted(main);
        assertReader(reader, 266);
        // The reader gets the verse's page plus SURAH and VERSE, so it can select surah 50 verse 3
        // on page 266.
        assertEquals(50, reader.getIntExtra("SURAH", -1));
        assertEquals(3, reader.getIntExtra("VERSE", -1));

        // Back with search open only closes the search panel and shows the tabs again; the
        // activity stays.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.searchRL3).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainPager).getVisibility());
    }

    @Test
    public void settingsTipShowsOnce() {
        // Clearing the preferences that resetState filled makes this a first launch again, so the
        // tip shows.
        context().getSharedPreferences("ui.activities.MainActivity", Context.MODE_PRIVATE).edit().clear().commit();
        Activity first = main(null).get();
        ShowcaseView tip = findShowcase(first.getWindow().getDecorView());
        assertNotNull(tip);
        assertTrue(tip.isShowing() && tip.getShowcaseX() > 0);
        // The tip points at the toolbar's right edge, where the settings entry sits.
        assertEquals(first.findViewById(R.id.mainToolbar).getRight(), tip.getShowcaseX());
        // The first launch records the tip in those preferences, so a second launch shows none.
        assertNull(findShowcase(main(null).get().getWindow().getDecorView()));
    }

    private static ShowcaseView findShowcase(View v) {
        if (v instanceof ShowcaseView) return (ShowcaseView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ShowcaseView s = findShowcase(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    @Test
    public void reminderArmsNextTimeAndNotificationOpensReaderAtVerse() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -3);
        // A reminder time three days old must be moved forward to its next occurrence, no more
        // than a day from now, and repeat every day.
        prefs().edit().putLong("key_time2", past.getTimeInMillis()).commit();
        main(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Delivers the alarm's own intent to the receiver, as the alarm would when it fires.
        new WeeklyReceiver().onReceive(context(), fired);
        Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        int surah = open.getIntExtra("SURAH", -1), verse = open.getIntExtra("VERSE", -1);
        QuranDBHandler db = new QuranDBHandler(context(), null, null, 1);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text starts with the translation of the verse the tap opens, followed
        // by " (".
        assertTrue(text, text.startsWith(db.getTranslation(db.retrieveAID(surah, verse)) + " ("));

        // Main launched with the notification's intent must forward to the reader at that verse's
        // page, carrying VERSE.
        Intent reader = nextStarted(main(open).get());
        assertReader(reader, db.retrievePageNo(surah, verse));
        assertEquals(verse, reader.getIntExtra("VERSE", -1));
    }

    @Test
    public void searchWithOneOrNoResultShowsNoArrows() {
        MainActivity main = main(null).get();
        MenuItem item = ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("zamzam", true);
        idleFor(500);
        // A single result fits on one page, so no arrow shows.
        assertEquals("Showing 1-1", ((TextView) main.findViewById(R.id.searchTV2)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.searchIV).getVisibility());
        ((SearchView) item.getActionView()).setQuery("zebra", true);
        idleFor(500);
        assertEquals("NO RESULTS FOUND", ((TextView) main.findViewById(R.id.searchTV)).getText().toString());
        // With no results the range line is empty and the second arrow is hidden.
        assertEquals("", ((TextView) main.findViewById(R.id.searchTV2)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.searchIV2).getVisibility());
    }

    @Test
    public void reminderKeepsATimeStillAheadTodayAndPostsNothingWhenOff() {
        long soon = System.currentTimeMillis() + 60_000;
        prefs().edit().putLong("key_time2", soon).putBoolean("key_noti", false).commit();
        main(null);
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // A time still ahead today is kept as the exact trigger time.
        assertEquals(soon, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        new WeeklyReceiver().onReceive(context(), new Intent(context(), WeeklyReceiver.class));
        // With notifications off (key_noti false) the receiver posts nothing, even when it
        // receives a broadcast.
        assertEquals(0, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
