/*
 * Robolectric tests that open QuranActivity at a "POSITION" extra, drive it with simulated
 * touches, swipes, popup-menu picks, dialogs and activity results, and check the header texts, the
 * pager index, the database, the started intents and pixels drawn on the page. Each test commits
 * its preferences before `open`, because the reader reads them while it is being created. `open`
 * and `settle` wait until the shown page's image has loaded, and `page` finds that page's fragment
 * by matching its "INDEX" argument to the pager's current item. Page-image coordinates pass
 * through the fragment's `x_scale` and `y_scale` on their way to view coordinates. Highlights and
 * bookmark boxes are found by comparing a drawn pixel with the one at image height 2050. Popup
 * menus are reached through the last window that the shadow window manager holds.
 */
package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchTestActivity;
import com.dalvavik.qurantestbed.ui.fragments.QuranPageFragment;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6, the reader (QuranActivity): pages and header, translation panel, verse menu and
 * bookmarks, reader search, first-run tips. Page-image points are in the 1280x2071 pixels of the
 * coordinate table: the verse lines of the data run from x 80 to 1200.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {


    /* POSITION, header, image, swipe, page and verse dialogs, rotation, Back to recent (dark, EN) */
    @Test
    public void readerShowsAndMovesThroughPages() {
        prefs().edit().putBoolean("key_darkmode", true).putString("key_language", "EN").commit();
        // The header's third field is the page number, and the pager index is that page minus one:
        // page 266 is index 265 further down.
        ActivityController<QuranActivity> controller = open(new Intent().putExtra("POSITION", 50));
        QuranActivity reader = controller.get();
        // The header joins the three switchers' texts with "|", in the order given by `header`.
        assertEquals("At-Tawbah|Juz 3|50", header(reader));
        ImageView image = page(reader).getView().findViewById(R.id.quranPageImageView);
        assertNotNull(image.getDrawable());
        // With dark mode on, the page image is expected to carry a colour filter.
        assertNotNull(image.getColorFilter());

        // A rightward drag leaves index 50 and a leftward drag leaves 49, so a rightward drag goes
        // to the higher index.
        swipe(reader.quranPager, 40, 280);
        assertEquals(50, reader.quranPager.getCurrentItem());
        swipe(reader.quranPager, 280, 40);
        assertEquals(49, reader.quranPager.getCurrentItem());

        reader.findViewById(R.id.pageButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The page dialog takes the page number as typed text, and the positive button jumps to
        // it.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("300");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(reader);
        assertEquals("300", header(reader).split("\\|")[2]);
        menu(reader, R.id.moreBt, R.id.mOne);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 604 is the last page that the reader is shown to reach here.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("604");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(reader);
        assertEquals("604", header(reader).split("\\|")[2]);

        menu(reader, R.id.moreBt, R.id.mThree);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.surahSp)).setSelection(49);
        // Idling after each selection delivers it before the next step.
        idle();
        ((Spinner) dialog.findViewById(R.id.verseSp)).setSelection(2);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(reader);
        assertEquals("Qaf|Juz 14|266", header(reader));

        Configuration landscape = new Configuration(reader.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The page survives a rotation: after it, index 265 still shows page 266.
        controller.configurationChange(landscape);
        settle(reader);
        assertEquals(265, reader.quranPager.getCurrentItem());

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Leaving the reader with Back stores the shown page as the newest recent entry.
        assertEquals(266, new QuranDBHandler(reader, null, null, 1).getAllRecent().get(0).getPage());
    }

    /* The panel lists the page's verses in the language; a row tap highlights its lines;
       the row menu bookmarks and shares in the reader (dark, BM) */
    @Test
    public void translationPanelListsAndDrivesThePage() {
        prefs().edit().putBoolean("key_darkmode", true).putString("key_language", "BM").commit();
        QuranActivity reader = open(new Intent().putExtra("POSITION", 8)).get();
        ListView rows = reader.tafsirListView.getWrappedList();
        // The panel lists two rows for this page in BM, and row 1's text is checked.
        assertEquals(2, rows.getCount());
        assertEquals("Jiran itu memikirkan sungai yang tenang setiap pagi.",
                ((TextView) rows.getChildAt(1).findViewById(R.id.justTV)).getText().toString());

        // Tapping row 1 highlights that verse's lines on the page: they are drawn at image height
        // 400 but not at 300.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle();
        QuranPageFragment page = page(reader);
        assertTrue(highlighted(page, 400));
        assertFalse(highlighted(page, 300));

        rows.getChildAt(1).findViewById(R.id.popButton).performClick();
        idle();
        // tOne bookmarks the row's verse under the key "q_9" and shows the row's bookmark icon;
        // tFour removes the bookmark again.
        pick(reader, R.id.tOne);
        assertTrue(new QuranDBHandler(reader, null, null, 1).isBookmarked(reader, "q_9"));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.bookmarkIV).getVisibility());
        rows.getChildAt(1).findViewById(R.id.popButton).performClick();
        idle();
        pick(reader, R.id.tFour);
        assertFalse(new QuranDBHandler(reader, null, null, 1).isBookmarked(reader, "q_9"));
        rows.getChildAt(1).findViewById(R.id.popButton).performClick();
        idle();
        pick(reader, R.id.tThree);
        // A share from the panel sends the verse text followed by its surah and verse in brackets,
        // with no trailing text.
        assertEquals("Jiran itu memikirkan sungai yang tenang setiap pagi. (Al-Baqarah:2)", shared(reader));
    }

    /* A long press highlights the verse and its menu bookmarks (boxes on the page), removes
       the bookmark under its own title, opens the panel at the verse, the introduction, and shares */
    @Test
    public void verseMenuActsOnTheLongPressedVerse() {
        prefs().edit().putString("key_language", "EN").commit();
        QuranActivity reader = open(new Intent().putExtra("POSITION", 333)).get();
        QuranPageFragment page = page(reader);
        ViewGroup content = reader.findViewById(android.R.id.content);
        // The content's child count is taken before the long press so that the check after the
        // pick can show that the menu's anchor view was removed.
        int children = content.getChildCount();
        // A hold of 1000 ms at image height 500 is a long press; it highlights the verse at 550
        // but not the line at 150.
        touch(page, 500, 1000);
        assertTrue(highlighted(page, 550));
        assertFalse(highlighted(page, 150));
        assertTrue(titles(reader).contains("Add bookmark"));
        pick(reader, R.id.one);
        // Picking "one" draws a bookmark box behind the verse, in the scroll view under the image.
        assertTrue(bookmarkBox(page, 550));
        assertEquals(children, content.getChildCount()); // the menu's anchor went with it

        touch(page, 500, 1000);
        assertFalse(titles(reader).contains("Add bookmark"));
        // For a verse that is already bookmarked, the menu swaps "Add bookmark" for "Remove
        // bookmark".
        assertTrue(titles(reader).contains("Remove bookmark"));
        pick(reader, R.id.five);
        assertFalse(bookmarkBox(page, 550));
        assertFalse(new QuranDBHandler(reader, null, null, 1).isBookmarked(reader, "q_376"));

        touch(page, 500, 1000);
        pick(reader, R.id.three);
        assertTrue(reader.isPanelOpened);
        // "three" opens the panel with the verse's row, which is position 1, checked.
        assertEquals(1, reader.tafsirListView.getWrappedList().getCheckedItemPosition());
        touch(page, 500, 1000);
        pick(reader, R.id.six);
        // "six" starts an activity whose "SURAH" extra is 63.
        assertEquals(63, nextStarted(reader).getIntExtra("SURAH", 0));
        touch(page, 500, 1000);
        pick(reader, R.id.four);
        // A share from the verse menu adds a trailing block after a blank line, unlike the share
        // from the panel.
        assertTrue(shared(reader).startsWith("The child walks toward the empty boat before the night. (Al-Munafiqun:1)\n\nGet this Quran app:"));
    }

    /* Touching off a verse clears the highlight when nothing plays; closing the menu puts back
       the playing verse's highlight at the page's scales, and a touch off keeps it */
    @Test
    public void highlightFollowsTouchesAndPlayback() throws Exception {
        QuranActivity reader = open(new Intent().putExtra("POSITION", 333)).get();
        QuranPageFragment page = page(reader);
        // Closing this menu with Back while nothing plays leaves no highlight.
        touch(page, 500, 1000);
        closeMenu(reader);
        assertFalse(highlighted(page, 550));
        // A click on panel row 1 with a null view still highlights that row's verse.
        reader.tafsirListView.getWrappedList().performItemClick(null, 1, 1);
        assertTrue(highlighted(page, 550));
        // A hold of 0 ms skips the wait loop in `touch`, so this is a plain tap; at height 1500 it
        // clears the highlight.
        touch(page, 1500, 0);
        assertFalse(highlighted(page, 550));

        // ShadowMediaPlayer must know a data source before `setDataSource` accepts it;
        // MediaInfo(60000, 0) gives a 60-second duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("verse"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player is a static field of QuranApplication, so it remains assigned after this
        // test.
        QuranApplication.quranMP = new MediaPlayer();
        QuranApplication.quranMP.setDataSource("verse");
        QuranApplication.quranMP.prepare();
        QuranApplication.quranMP.start();
        // The played verse is the first line record of "q_375", which the page draws at image
        // height 150.
        reader.playedVerse = reader.dbHandler.retrieveLines("q_375").get(0);
        touch(page, 500, 1000);
        assertTrue(highlighted(page, 550));
        closeMenu(reader);
        // Closing the menu while the player runs moves the highlight from the long-pressed verse
        // to the played one.
        assertTrue(highlighted(page, 150));
        assertFalse(highlighted(page, 550));
        touch(page, 1500, 0);
        // With playback running, a tap off a verse keeps the played verse highlighted.
        assertTrue(highlighted(page, 150));
    }

    /* More-menu search opens SearchTestActivity for a result; the tapped result shows its
       page with the verse highlighted, also when it is the page already shown (BM) */
    @Test
    public void readerSearchJumpsToTheResult() {
        QuranActivity reader = open(new Intent().putExtra("POSITION", 1)).get();
        search(reader, "zamzam");
        // Searching "zamzam" lands on index 265, which is page 266, with the found verse
        // highlighted at 150.
        assertEquals(265, reader.quranPager.getCurrentItem());
        assertTrue(highlighted(page(reader), 150));
        touch(page(reader), 1500, 0);
        assertFalse(highlighted(page(reader), 150));
        // A second search for the same result, with its page already shown, highlights the verse
        // again even though the page does not change.
        search(reader, "zamzam");
        assertTrue(highlighted(page(reader), 150));
    }

    private static void search(QuranActivity reader, String query) {
        // mFour starts SearchTestActivity for a result with request code 468. Its intent is built
        // into a real activity so that the result can be handed back by hand.
        menu(reader, R.id.moreBt, R.id.mFour);
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(468, started.requestCode);
        SearchTestActivity search = Robolectric.buildActivity(SearchTestActivity.class, started.intent)
                .setup().visible().get();
        ((SearchView) search.findViewById(R.id.searchSV)).setQuery(query, true);
        // The results list is given 500 ms to fill before its first row is clicked.
        idleFor(500);
        RecyclerView results = find(search.findViewById(R.id.searchVP), RecyclerView.class);
        results.getChildAt(0).findViewById(R.id.searchRL).performClick();
        // Clicking a result sets the result and finishes the search activity; `receiveResult` then
        // passes its code and intent to the reader's result handling.
        assertTrue(search.isFinishing());
        shadowOf(reader).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle(reader);
    }

    /* Reader tips: the tips dialog, then the verse-menu and panel ShowcaseViews, only once (EN) */
    @Test
    public void firstRunTipsShowOnce() {
        // Clearing the reader's own preference file makes this run count as the first one, so the
        // tips appear.
        context().getSharedPreferences("ui.activities.QuranActivity", Context.MODE_PRIVATE).edit().clear().commit();
        prefs().edit().putString("key_language", "EN").commit();
        QuranActivity reader = open(new Intent().putExtra("POSITION", 1)).get();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Swipe left or right to turn the page.", ((TextView) tips.findViewById(R.id.dialogTV)).getText().toString());
        TextView button = tips.findViewById(R.id.dialogBt);
        assertEquals("Got it", button.getText().toString());
        button.performClick();
        // The first ShowcaseView points at quranCV, and it is told apart from the second only by
        // the y of its showcase.
        idleFor(1000);
        ShowcaseView first = find(reader.getWindow().getDecorView(), ShowcaseView.class);
        assertEquals(new ViewTarget(reader.findViewById(R.id.quranCV)).getPoint().y, first.getShowcaseY());
        first.hide();
        // After the first is hidden, the next one that is shown points at dragView2.
        idleFor(2000);
        ShowcaseView second = find(reader.getWindow().getDecorView(), ShowcaseView.class);
        assertEquals(new ViewTarget(reader.findViewById(R.id.dragView2)).getPoint().y, second.getShowcaseY());

        int shown = ShadowDialog.getShownDialogs().size();
        open(new Intent().putExtra("POSITION", 1));
        // On a second opening no further dialog is shown, because the tips are remembered.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /* A finger on the page image at x 300, height y, held for holdMillis (1000: a long press) */
    private static void touch(QuranPageFragment page, double y, long holdMillis) {
        View image = page.getView().findViewById(R.id.quranPageImageView);
        // Image coordinates are divided by the fragment's scales: with a y_scale of 2.5, image
        // height 1000 is view y 400. X is always image 300.
        float viewX = (float) (300 / page.x_scale), viewY = (float) (y / page.y_scale);
        // Both events share this down time so that they form one gesture.
        long start = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        // The hold advances in 50 ms steps, so a long-press timeout can fire while the finger is
        // down: 1000 ms takes 20 steps.
        for (long held = 0; held < holdMillis; held += 50) {
            idleFor(50);
        }
        image.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, viewX, viewY, 0));
        idle();
    }

    /* Back in the popup menu shown last */
    private static void closeMenu(Activity activity) {
        // Back is sent to the root of the popup's window, as a down event and then an up event,
        // which is how that window sees a full key press.
        View window = popupList(activity).getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /* The text of the share chooser started last */
    private static String shared(Activity activity) {
        // Fails unless the last started intent is a chooser that wraps an ACTION_SEND intent.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /* Whether the page image draws the verse highlight at height y (the placeholder page is one
       colour, and no line reaches image height 2050) */
    private static boolean highlighted(QuranPageFragment page, double y) {
        View image = page.getView().findViewById(R.id.quranPageImageView);
        // The check relies on the page being drawn in one colour except for highlights and boxes.
        // The reference height 2050 is below every verse line.
        return pixel(image, page, y) != pixel(image, page, 2050);
    }

    /* Whether the page's scroll view draws a bookmark box there (under the page image, which is
       hidden for the look so its verse highlight does not count) */
    private static boolean bookmarkBox(QuranPageFragment page, double y) {
        View scroll = page.getView().findViewById(R.id.quranScrollView);
        View image = page.getView().findViewById(R.id.quranPageImageView);
        // Hiding the image makes the scroll view skip it while drawing its children, so only the
        // box can change the pixel. The image is made visible again before returning.
        image.setVisibility(View.INVISIBLE);
        boolean drawn = pixel(scroll, page, y) != pixel(scroll, page, 2050);
        image.setVisibility(View.VISIBLE);
        return drawn;
    }

    private static int pixel(View view, QuranPageFragment page, double y) {
        // The view is drawn into a 480x800 bitmap. A converted point outside that size makes
        // `getPixel` throw, so image height 2050 needs a y_scale of at least 2050/800, about 2.56.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // X is sampled at image x 1000, inside the 80 to 1200 span of the verse lines.
        return bitmap.getPixel((int) (1000 / page.x_scale), (int) (y / page.y_scale));
    }

    /* Robolectric's ViewAnimator shadow flips the shown child, while TextSwitcher.setText always
       writes the second one: the text set last is there. */
    private static String header(QuranActivity reader) {
        StringBuilder out = new StringBuilder();
        // The separator goes in only once text is present: three fields give two bars, as in
        // "At-Tawbah|Juz 3|50".
        for (int id : new int[]{R.id.quranTS1, R.id.quranTS2, R.id.quranTS3}) {
            TextSwitcher switcher = reader.findViewById(id);
            out.append(out.length() > 0 ? "|" : "").append(((TextView) switcher.getChildAt(1)).getText());
        }
        return out.toString();
    }

    private static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        // The drag runs along the view's vertical middle.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves, 10 ms apart, then an up event at 110 ms: a 240-pixel drag takes 110 ms, fast
        // enough to count as a fling.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // 1000 ms lets the pager finish scrolling to its new item.
        idleFor(1000);
    }

    /* Starts the reader visible, so its pager lays out the pages, and waits for the page image */
    private static ActivityController<QuranActivity> open(Intent intent) {
        ActivityController<QuranActivity> controller = Robolectric.buildActivity(QuranActivity.class,
                intent.setClass(context(), QuranActivity.class)).setup().visible();
        settle(controller.get());
        return controller;
    }

    /* Glide decodes on its own threads: run the main looper until the shown page has its image */
    private static void settle(QuranActivity reader) {
        // Lets the pager create its fragments before they are polled.
        idleFor(300);
        // At most 100 rounds of a real 20 ms sleep plus 20 ms of looper time. When the image never
        // arrives, the method returns anyway and the test's own assertions fail.
        for (int i = 0; i < 100; i++) {
            QuranPageFragment page = page(reader);
            if (page != null && page.getView() != null
                    && ((ImageView) page.getView().findViewById(R.id.quranPageImageView)).getDrawable() != null) {
                return;
            }
            // The real sleep gives the decoding threads time to work, since they run outside the
            // looper clock.
            SystemClock.sleep(20);
            idleFor(20);
        }
    }

    /**
     * Returns null when no attached QuranPageFragment has an "INDEX" equal to the current item,
     * for example before the pager has made its fragments.
     */
    private static QuranPageFragment page(QuranActivity reader) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuranPageFragment
                    && fragment.getArguments().getInt("INDEX") == reader.quranPager.getCurrentItem()) {
                return (QuranPageFragment) fragment;
            }
        }
        return null;
    }

    /* Clicks a button that opens a popup menu, then the item with this id in the popup's list */
    private static void menu(Activity activity, int buttonId, int itemId) {
        // The popup has to be showing before `pick` looks it up, so an idle step comes between the
        // click and the pick.
        activity.findViewById(buttonId).performClick();
        idle();
        pick(activity, itemId);
    }

    /**
     * The adapter's items are MenuItems, so matching by id works whatever the titles are in the
     * current language.
     */
    private static void pick(Activity activity, int itemId) {
        ListView list = popupList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A click with a null view is enough to reach the list's item listener.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Fails loudly when the id is absent, as happens when the menu hides an item such as "Add
        // bookmark".
        throw new AssertionError("no such item in the menu shown");
    }

    /* Titles of the items the popup menu shown last offers */
    private static List<String> titles(Activity activity) {
        List<String> out = new ArrayList<>();
        ListView list = popupList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles come in the adapter's order, in the language of the preferences.
            out.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return out;
    }

    private static ListView popupList(Activity activity) {
        // The last view added to the window manager is the window shown most recently, such as the
        // popup now open.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /* The first view of this type that is shown under view */
    private static <T extends View> T find(View view, Class<T> type) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A depth-first search in child order: a view is checked before its children, and the
        // first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
