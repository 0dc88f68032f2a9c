/*
 * Drives the tafsir reader under Robolectric. The reader opens at a verse id passed as the AID
 * extra and pages over 114 surahs, each with a ListView tagged by its number. From a row's popup
 * menu it plays or downloads the surah's recitation, bookmarks or shares the verse, and on back it
 * returns the verse in view. Helpers open the screen, find a surah's list and a verse's row, and
 * tap popup items by id. Audio tests register fake media info for files under basfar32 on external
 * storage, and the download test serves three zero bytes from a local HTTP server named through
 * the quran.media.url property.
 */
package com.dalvavik.qurantestbed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.MuqaddimahActivity;
import com.dalvavik.qurantestbed.ui.activities.TafsirActivity;
import com.dalvavik.qurantestbed.util.DownloadService;
import com.dalvavik.qurantestbed.util.TypeFaceProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TafsirTest extends AppTest {

    private static ActivityController<TafsirActivity> open(String aid) {
        // Builds the screen with the verse id as AID, calls idleFor(500) and returns the
        // controller, which some callers keep for later lifecycle steps.
        ActivityController<TafsirActivity> c = Robolectric.buildActivity(TafsirActivity.class,
                new Intent(context(), TafsirActivity.class).putExtra("AID", aid)).setup();
        idleFor(500);
        return c;
    }

    private static ListView list(Activity a, int surah) {
        // Each page's ListView is tagged "lv" plus the surah number, so only pages the pager has
        // created can be found; findViewWithTag gives null for the rest.
        return ((ViewPager) a.findViewById(R.id.tafsirPager)).findViewWithTag("lv" + surah);
    }

    private static View row(ListView lv, int verse) {
        // Verse numbers start at 1 and list positions at 0, so verse 3 is position 2.
        return TafsirActivity.getChildAtPosition(lv, verse - 1);
    }

    /* Opens a row's popup menu, taps one of its items and returns that item */
    private static MenuItem pop(ListView lv, int verse, int itemId) {
        // The row's popButton shows a PopupWindow whose content view is the menu list. The loop
        // clicks the item with the given id and returns it so the caller can check its title.
        row(lv, verse).findViewById(R.id.popButton).performClick();
        idle();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) w.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                idle();
                return item;
            }
        }
        // An id absent from the menu fails the test here rather than returning null.
        throw new AssertionError("no item " + itemId);
    }

    @Test
    public void opensAtTheVerseJumpsAndReturnsTheVerseInView() {
        prefs().edit().putString("key_language", "EN").commit();
        // Verse id q_300 opens on pager index 49, which is surah 50 since indexes start at 0. Its
        // verse 3 row has a header ending in " : 3" and mentions Zamzam.
        TafsirActivity a = open("q_300").get();
        ViewPager pager = a.findViewById(R.id.tafsirPager);
        assertEquals(114, pager.getAdapter().getCount());
        assertEquals(49, pager.getCurrentItem());
        View verse3 = row(list(a, 50), 3);
        assertTrue(texts(verse3).get(0).endsWith(" : 3"));
        assertTrue(texts(verse3).toString().contains("Zamzam"));
        assertEquals(ContextCompat.getColor(a, R.color.lightText),
                ((TextView) verse3.findViewById(R.id.justTV)).getCurrentTextColor());
        // assertSame requires the ayat text to use the very Typeface object the provider returns
        // for me_quran2, so repeated calls must hand back one instance.
        assertSame(TypeFaceProvider.getTypeFaceTtf(a, "me_quran2"),
                ((TextView) verse3.findViewById(R.id.ayatTextView)).getTypeface());

        // The jump dialog's focused view is its EditText. Entering 1 and pressing OK scrolls the
        // surah 50 list to position 0, which is verse 1.
        a.findViewById(R.id.pageButton2).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.getCurrentFocus()).setText("1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list(a, 50).getFirstVisiblePosition());

        // Back finishes with RESULT_OK and the surah and verse at the top of the list, 50 and 1
        // after the jump above.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(50, shadowOf(a).getResultIntent().getIntExtra("SURAH", 0));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("VERSE", 0));
    }

    @Test
    public void searchBarOpensAndClosesAndRotationKeepsTheVerse() {
        ActivityController<TafsirActivity> c = open("q_9");
        TafsirActivity a = c.get();
        View bar = a.findViewById(R.id.searchLayout);
        // The search item shows the bar and focuses tafsirET. The close item hides the bar, and so
        // does back while the bar is open, and that back press does not finish the screen.
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(a.findViewById(R.id.tafsirET).hasFocus());
        shadowOf(a).clickMenuItem(R.id.action_close);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(a).clickMenuItem(R.id.action_search);
        a.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(a.isFinishing());

        // Position 4 in surah 2's list must survive a switch to landscape; assertSame on the
        // controller's activity shows the same instance is kept.
        list(a, 2).setSelection(4);
        idle();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idleFor(1000);
        assertSame(a, c.get());
        assertEquals(4, list(a, 2).getFirstVisiblePosition());
    }

    @Test
    public void rowPlaysItsSurahAndFollowsOnUntilTheScreenCloses() throws Exception {
        // External storage is mounted and write permission granted so surah 2's files q_8 to q_15
        // exist. Each empty file gets fake media info of 1000 ms duration and no preparation delay
        // so the shadow player can play it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int n = 8; n <= 15; n++) {
            File f = new File(Environment.getExternalStorageDirectory(), "basfar32/002/q_" + n + ".mp3");
            f.getParentFile().mkdirs();
            f.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(f.getPath())),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ActivityController<TafsirActivity> c = open("q_9");
        TafsirActivity a = c.get();
        ListView lv = list(a, 2);
        // With the files present the tTwo item reads Play, and choosing it on verse 2, id q_9,
        // starts the player; the seek bar's maximum is the 1000 ms duration.
        assertEquals("Play", pop(lv, 2, R.id.tTwo).getTitle().toString());
        assertTrue(a.player.isPlaying());
        MediaPlayer first = a.player;
        SeekBar seek = a.findViewById(R.id.tafsirSeekBar);
        assertEquals(1000, seek.getMax());
        // After 600 ms the progress has moved. After another 600 ms the 1000 ms track has ended:
        // the first player is in END state and playback has moved on to q_10, while row 2 still
        // holds q_9.
        idleFor(600);
        assertTrue(seek.getProgress() > 0);

        idleFor(600);
        assertEquals("q_10", a.currentAID);
        assertTrue(a.player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("q_9", ((TafsirModel) lv.getItemAtPosition(1)).getaID());

        // playButton2 toggles: the first click leaves the player null and the second starts a new
        // one that is playing.
        View play = a.findViewById(R.id.playButton2);
        play.performClick();
        assertNull(a.player);
        play.performClick();
        assertTrue(a.player.isPlaying());

        // Tearing the screen down must leave no player and polling(a) false.
        c.pause().stop().destroy();
        assertNull(a.player);
        assertFalse(polling(a));
    }

    @Test
    public void rowMenuBookmarksAndSharesInTheDarkTheme() {
        prefs().edit().putString("key_language", "EN").putBoolean("key_darkmode", true).commit();
        TafsirActivity a = open("q_300").get();
        ListView lv = list(a, 50);
        assertEquals(ContextCompat.getColor(a, R.color.darkText),
                ((TextView) row(lv, 3).findViewById(R.id.justTV)).getCurrentTextColor());
        // tOne bookmarks q_300 and shows the row's bookmark icon. tFour removes the bookmark,
        // leaving the icon INVISIBLE rather than GONE and the database flag cleared.
        pop(lv, 3, R.id.tOne);
        assertEquals(View.VISIBLE, row(lv, 3).findViewById(R.id.bookmarkIV).getVisibility());
        assertTrue(a.dbHandler.isBookmarked(a, "q_300"));
        pop(lv, 3, R.id.tFour);
        assertEquals(View.INVISIBLE, row(lv, 3).findViewById(R.id.bookmarkIV).getVisibility());
        assertFalse(a.dbHandler.isBookmarked(a, "q_300"));

        // tThree starts a chooser around an ACTION_SEND intent whose text mentions Zamzam and ends
        // with the surah name and verse in brackets.
        pop(lv, 3, R.id.tThree);
        Intent send = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(".*Zamzam.* \\(Al-Qaaf:3\\)"));
    }

    @Test
    public void rowDownloadsItsSurahThroughTheServiceAndPlaysIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fake 1000 ms media info is registered in advance for q_298 to q_301 in the 050 folder,
        // so those paths can play once files are written there.
        for (int n = 298; n <= 301; n++) {
            String path = Environment.getExternalStorageDirectory() + "/basfar32/050/q_" + n + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Port 0 lets the system pick a free port. Every request gets a 200 reply with a 3-byte
        // body of zeros, and the server's base URL reaches the app through the quran.media.url
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write(new byte[3]);
            x.close();
        });
        server.start();
        System.setProperty("quran.media.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            TafsirActivity a = open("q_300").get();
            // Without the files, tTwo reads Download. The permission is then granted and the
            // result delivered by hand with request code 112, after which the screen must have
            // started the service for surah 50.
            assertEquals("Download", pop(list(a, 50), 3, R.id.tTwo).getTitle().toString());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            a.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(50, service.getIntExtra("SURAH", 0));
            // Robolectric only records started services, so the service is built and started here.
            // The loop then polls every 20 ms, up to 500 times or about 10 seconds, for the
            // completion toast.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            for (int i = 0; i < 500 && !"Download Complete".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
            // After the download, the folder for q_300 counts as fully available and playback has
            // started without another tap.
            assertTrue(a.isDirFullyAvailable("q_300"));
            assertTrue(a.player.isPlaying());
            a.findViewById(R.id.playButton2).performClick();
            assertNull(a.player);
            a.findViewById(R.id.playButton2).performClick();
            assertTrue(a.player.isPlaying());
        } finally {
            // The server is stopped and the property cleared even when an assertion fails, so
            // later tests do not see the local URL.
            server.stop(0);
            System.clearProperty("quran.media.url");
        }
    }

    @Test
    public void introductionShowsEverySurahInTheLanguageAndTheme() {
        prefs().edit().putString("key_language", "EN").commit();
        // Each of the 114 introductions, in EN with the light theme, must hold an h3 heading with
        // its surah number and a white background style. One BM dark case then checks the Malay
        // title and a black background.
        for (int surah = 1; surah <= 114; surah++) {
            MuqaddimahActivity m = Robolectric.buildActivity(MuqaddimahActivity.class,
                    new Intent(context(), MuqaddimahActivity.class).putExtra("SURAH", surah)).setup().get();
            assertEquals("Surah Introduction", m.getSupportActionBar().getTitle());
            String html = shadowOf((WebView) m.findViewById(R.id.dialogWV)).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<h3>Surah " + surah + ": ") && html.contains("background-color:#fff"));
        }
        prefs().edit().putString("key_language", "BM").putBoolean("key_darkmode", true).commit();
        MuqaddimahActivity m = Robolectric.buildActivity(MuqaddimahActivity.class,
                new Intent(context(), MuqaddimahActivity.class).putExtra("SURAH", 2)).setup().get();
        assertEquals("Pengenalan Surah", m.getSupportActionBar().getTitle());
        String html = shadowOf((WebView) m.findViewById(R.id.dialogWV)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Surah Madaniyyah") && html.contains("background-color:#000"));
    }

    @Test
    public void downloadIsRefusedWhileRunningOrDeniedAndCanBeStoppedOrCancelled() {
        TafsirActivity a = open("q_300").get();
        // Setting the static running flag makes tTwo refuse with a toast. stopDownloadBt2 clears
        // the flag and hides the progress bar.
        QuranApplication.ISDOWNLOADSERVICERUNNING = true;
        pop(list(a, 50), 3, R.id.tTwo);
        assertEquals("Download service is running", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.stopDownloadBt2).performClick();
        assertEquals("Download stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(QuranApplication.ISDOWNLOADSERVICERUNNING);
        assertEquals(View.GONE, a.findViewById(R.id.downProgressBar).getVisibility());

        pop(list(a, 50), 3, R.id.tTwo);
        // A denied permission result shows a toast and starts no service.
        a.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A broadcast on this action carrying RESULT_CANCELED under "result" makes the screen
        // toast Cancelling playback and set its player to null.
        a.sendBroadcast(new Intent("com.dalvavik.qurantestbed.ui.activities").putExtra("result", Activity.RESULT_CANCELED));
        idle();
        assertEquals("Cancelling playback", ShadowToast.getTextOfLatestToast());
        assertNull(a.player);
    }
}
