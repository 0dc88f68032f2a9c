/*
 * Exercises the settings screen and the screens reached from it or from the developer screen under
 * Robolectric. Settings rows are driven through the PreferenceFragment's ListView, as a tap would,
 * and list choices through the AlertDialog each ListPreference raises, with idle() after each
 * step. To follow a started screen, the test passes the intent from nextStarted to start, which
 * builds the activity named in its component. The tests check titles and summaries in the chosen
 * language, the stored notification time, the dark window background, the credits HTML, the
 * developer dialogs, and the rectangles the touch test draws.
 */
package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bluejamesbond.text.DocumentView;
import com.dalvavik.qurantestbed.ui.activities.AboutActivity;
import com.dalvavik.qurantestbed.ui.activities.CreditsActivity;
import com.dalvavik.qurantestbed.ui.activities.DevTestActivity;
import com.dalvavik.qurantestbed.ui.activities.MainActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchActivity;
import com.dalvavik.qurantestbed.ui.activities.SearchTestActivity;
import com.dalvavik.qurantestbed.ui.activities.SettingsActivity;
import com.dalvavik.qurantestbed.ui.activities.TouchTestActivity;
import com.dalvavik.qurantestbed.util.QuranImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: settings, about, credits, developer test and touch test screens. */
public class SettingsScreensTest extends AppTest {

    /**
     * Builds and sets up whatever activity class the intent's component names, passing the intent
     * so its extras reach the activity. Class.forName throws if the name is not on the test
     * classpath, and asSubclass throws ClassCastException if the class is not an Activity.
     */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /* Clicks a settings row the way the list does */
    private static Preference click(PreferenceFragment fragment, String key) {
        // Scans every adapter row and clicks each one whose key matches, so a missing key clicks
        // nothing. performItemClick with a null view and the position as id acts as a tapped row
        // would.
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        // Looks the preference up again after the click, returning null if the fragment has no
        // such key.
        return fragment.findPreference(key);
    }

    /* Picks a list entry as its dialog does */
    private static void choose(PreferenceFragment fragment, String key, String value) {
        // The entry index comes from the stored value, not the shown label, so "BM" selects the
        // entry whose value is BM. findIndexOfValue gives -1 for a value not in the list.
        int index = ((ListPreference) click(fragment, key)).findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void settingsFromMainMenu() throws Exception {
        prefs().edit().putString("key_language", "EN").commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Settings menu item starts the settings screen, which start() then builds from the
        // recorded intent.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = start(nextStarted(main));
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The preference object is kept so its title can be read again after the switch: it reads
        // Language before BM is chosen and Bahasa after, and the About row changes with it.
        ListPreference language = (ListPreference) fragment.findPreference("key_language");
        assertEquals("Language", language.getTitle());
        choose(fragment, "key_language", "BM");
        assertEquals("Bahasa", language.getTitle());
        assertEquals("Mengenai Aplikasi", fragment.findPreference("key_about").getTitle());

        // Tab value "1" is entry index 1, and its summary is compared with the BM tab array
        // because the language is now BM.
        choose(fragment, "key_tab", "1");
        assertEquals(context().getResources().getStringArray(R.array.app_tab_bm)[1],
                fragment.findPreference("key_tab").getSummary());

        // The first click on the notification row disables the time row and the second enables it
        // again, which holds only if notifications start switched on.
        click(fragment, "key_noti");
        assertFalse(fragment.findPreference("key_time").isEnabled());
        click(fragment, "key_noti");
        assertTrue(fragment.findPreference("key_time").isEnabled());
        click(fragment, "key_time");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog's custom area holds the TimePicker as its first child. Setting hour 7
        // and minute 5 and pressing OK stores "7:5" unpadded. It also stores a millisecond time in
        // key_time2 whose hour and minute give 7 * 60 + 5 = 425 minutes.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7:5", prefs().getString("key_time", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(prefs().getLong("key_time2", 0));
        assertEquals(7 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        click(fragment, "key_about");
        assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        // Feedback starts a chooser that wraps an intent whose data is the bare mailto: URI.
        click(fragment, "key_feedback");
        Intent chooser = nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Back finishes settings and starts a new main screen, which must show the BM tab label
        // JUZUK with no icon and the toolbar text Surah.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        Activity newMain = start(nextStarted(settings));
        TabLayout tabs = newMain.findViewById(R.id.mainTabLayout);
        assertEquals("JUZUK", tabs.getTabAt(1).getText().toString());
        assertNull(tabs.getTabAt(1).getIcon());
        assertEquals("Surah", ((TextView) newMain.findViewById(R.id.toolbarTextView)).getText().toString());
    }

    @Test
    public void summariesFollowStoredValuesAndCancelStoresNoTime() throws Exception {
        // Stored values are written before the screen is built so the summaries are taken from
        // them: recent 5, tab 2 and notifications off.
        prefs().edit().putString("key_recent", "5").putString("key_tab", "2").putBoolean("key_noti", false).commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("5", fragment.findPreference("key_recent").getSummary());
        assertEquals(context().getResources().getStringArray(R.array.app_tab_bm)[2],
                fragment.findPreference("key_tab").getSummary());
        assertFalse(fragment.findPreference("key_time").isEnabled());
        // Choosing 7 changes both the shown summary and the stored string.
        choose(fragment, "key_recent", "7");
        assertEquals("7", fragment.findPreference("key_recent").getSummary());
        assertEquals("7", prefs().getString("key_recent", null));
        // Notifications are switched on so the time row can be opened. Its dialog is then
        // cancelled, which must leave key_time2 absent.
        click(fragment, "key_noti");
        click(fragment, "key_time");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs().contains("key_time2"));
    }

    @Test
    public void aboutFromDarkSettings() throws Exception {
        prefs().edit().putString("key_language", "BM").putBoolean("key_darkmode", true).commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        TypedValue background = new TypedValue();
        // Passing true follows references, so resourceId is the color resource the dark theme
        // gives the window background.
        settings.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(R.color.darkBackground, background.resourceId);
        click((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content), "key_about");
        // About opened from BM settings shows the Malay title and the BM detail string in its
        // DocumentView.
        Activity about = start(nextStarted(settings));
        assertEquals("Mengenai Aplikasi", ((TextView) about.findViewById(R.id.aboutTitleTV)).getText().toString());
        assertEquals(context().getString(R.string.about_detail_bm),
                ((DocumentView) about.findViewById(R.id.aboutDetailDV)).getText().toString());
    }

    @Test
    public void credits() throws Exception {
        prefs().edit().putString("key_language", "EN").commit();
        Activity credits = start(new Intent(context(), CreditsActivity.class));
        assertEquals("Credits", ((TextView) credits.findViewById(R.id.creditsTV)).getText().toString());
        // Robolectric records the last loadDataWithBaseURL call, and that HTML must contain the
        // English credits string.
        String html = shadowOf((WebView) credits.findViewById(R.id.creditsWV)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(context().getString(R.string.credits_en)));
    }

    @Test
    public void devTestScreen() throws Exception {
        Activity dev = start(new Intent(context(), DevTestActivity.class));
        dev.findViewById(R.id.listDialogBt).performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 2 toasts "Qari 3", and reopening the dialog shows position 2 checked,
        // so the choice is kept between openings.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("Qari 3", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        dev.findViewById(R.id.listDialogBt).performClick();
        idle();
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // The two buttons start the list search screen and the paged search screen in turn.
        dev.findViewById(R.id.searchPageBt).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(dev).getComponent().getClassName());
        dev.findViewById(R.id.searchTestBt).performClick();
        assertEquals(SearchTestActivity.class.getName(), nextStarted(dev).getComponent().getClassName());
    }

    @Test
    public void touchTest() throws Exception {
        ActivityController<TouchTestActivity> controller = Robolectric.buildActivity(TouchTestActivity.class).setup();
        idle();
        // Window focus is given after setup, and the image's measured size is read only after
        // that.
        controller.windowFocusChanged(true);
        QuranImageView image = controller.get().findViewById(R.id.testImage);
        int w = image.getMeasuredWidth(), h = image.getMeasuredHeight();
        // The first tap is at the horizontal middle and at 60/2038 of the height. It shows the
        // SUCCESS!! toast, and drawing afterwards records two rectangles.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2f, h * 60f / 2038, 0));
        assertEquals("SUCCESS!!", ShadowToast.getTextOfLatestToast());
        Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        image.draw(canvas);
        assertEquals(2, shadowOf(canvas).getRectPaintHistoryCount());
        // A tap at the centre leaves one drawn rectangle whose right edge is 0.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, 0));
        canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        image.draw(canvas);
        assertEquals(1, shadowOf(canvas).getRectPaintHistoryCount());
        assertEquals(0f, shadowOf(canvas).getDrawnRect(0).right, 0);
        // A long click opens a list dialog of three items, the first being One.
        image.performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("One", menu.getAdapter().getItem(0).toString());
        assertEquals(3, menu.getAdapter().getCount());
    }
}
