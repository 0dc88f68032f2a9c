/*
 * Drives QuranActivity's recitation player and DownloadService against Robolectric shadows. Each
 * recitation file is registered with ShadowMediaPlayer as lasting 100 ms, so advancing the main
 * looper clock by 150 ms finishes one verse. Download tests start a local HTTP server on a free
 * port and point the service at it through the quran.media.url system property, which each test
 * clears when it ends. The service's worker looper is idled by hand, so its result reaches the
 * screen only after the next main-looper idle.
 */
package com.dalvavik.qurantestbed;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.activities.QuranActivity;
import com.dalvavik.qurantestbed.ui.fragments.QuranPageFragment;
import com.dalvavik.qurantestbed.util.DownloadReceiver;
import com.dalvavik.qurantestbed.util.DownloadService;
import com.dalvavik.qurantestbed.util.MultiText;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalvavik.qurantestbed.QuranApplication.quranMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recitation playback and page audio download through DownloadService. */
public class AudioTest extends AppTest {


    @Before
    public void mountStorage() {
        // Mounted storage and a granted write permission are the normal starting point; single
        // tests deny the permission or unmount storage to reach the failure paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /* Registers <ext>/<qari>/<sss>/<aid>.mp3 with the media player; creates the file if asked */
    private static void clip(String qari, String surah, String aid, boolean create) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), qari + "/" + surah + "/" + aid + ".mp3");
        if (create) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // MediaInfo(100, 0) makes the shadow player accept this path as a 100 ms clip that
        // prepares without delay. The tests depend on that length when they advance the clock by
        // 150 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static ActivityController<QuranActivity> reader(int page) {
        return Robolectric.buildActivity(QuranActivity.class,
                new Intent(context(), QuranActivity.class).putExtra("POSITION", page)).setup();
    }

    /* The verse highlighted on the current page and the verse checked in the panel */
    private static String highlighted(QuranActivity a) throws Exception {
        Object view = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The fragment is matched on its INDEX argument against the pager's logical current
            // item, so this finds the page actually on screen in either paging direction.
            if (f instanceof QuranPageFragment && f.getArguments().getInt("INDEX") == a.quranPager.getCurrentItem()) {
                view = f.getView().findViewById(R.id.quranPageImageView);
            }
        }
        Field lines = view.getClass().getDeclaredField("quranModelList");
        lines.setAccessible(true);
        // quranModelList holds the line boxes that TouchImageView draws as the highlight, and its
        // first line carries the highlighted verse's id. Together with the tafsir row the result
        // reads like q_8/q_8 when image and list agree.
        String page = ((List<QuranModel>) lines.get(view)).get(0).get_AID();
        int checked = a.tafsirListView.getCheckedItemPosition();
        return page + "/" + ((TafsirModel) a.tafsirListView.getAdapter().getItem(checked)).getaID();
    }

    @Test
    public void recitationPlaysThroughThePage() throws Exception {
        clip("alafasy64", "002", "q_8", true);
        clip("alafasy64", "002", "q_9", true);
        ActivityController<QuranActivity> controller = reader(8);
        QuranActivity a = controller.get();
        idle();
        // The clips were made under alafasy64, so the reciter spinner is moved off its default;
        // the permission test shows the default requests basfar32.
        a.quranSp.setSelection(1);
        idle();
        a.playButton1.performClick();
        idle();
        assertTrue(quranMP.isPlaying());
        assertEquals("q_8/q_8", highlighted(a));
        // The play button toggles: the second press pauses and the third resumes the same player.
        a.playButton1.performClick();
        assertFalse(quranMP.isPlaying());
        a.playButton1.performClick();
        assertTrue(quranMP.isPlaying());
        a.nextBt.performClick();
        assertEquals("q_9/q_9", highlighted(a));
        a.prevBt.performClick();
        assertEquals("q_8/q_8", highlighted(a));
        // After prev, q_8 starts again from 0; 150 ms is past its 100 ms length, so playback has
        // moved on to q_9.
        idleFor(150);
        assertEquals("q_9/q_9", highlighted(a));
        assertTrue(quranMP.isPlaying());
        // q_9 started at about 100 ms and ends by 200 ms, so after 300 ms in total the page's
        // recitation has ended and playedVerse is cleared.
        idleFor(150);
        assertEquals(MultiText.getString(a, R.string.end_of_page), ShadowToast.getTextOfLatestToast());
        assertNull(a.playedVerse);
        a.playButton1.performClick();
        // Stop releases the shared player, which becomes null, and shows the reciter spinner
        // again.
        a.stopBt.performClick();
        assertNull(quranMP);
        assertEquals(View.VISIBLE, a.quranSp.getVisibility());
        a.playButton1.performClick();
        assertTrue(quranMP.isPlaying());
        a.playButton1.performClick();
        MediaPlayer paused = quranMP;
        // Picking list row 1 (q_9) while paused must drop the paused player, so the next play
        // starts fresh at that verse and the old player ends in the END state.
        a.tafsirListView.getWrappedList().performItemClick(null, 1, 1);
        a.playButton1.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals("q_9/q_9", highlighted(a));
        // Pausing the screen alone must release the player; after destroy, the seek-bar poll
        // handler must have nothing queued.
        controller.pause();
        assertNull(quranMP);
        controller.stop().destroy();
        assertFalse(polling(a));
    }

    @Test
    public void missingPageDownloadsFromTheMediaServerThenPlays() throws Exception {
        List<String> titles = new ArrayList<>();
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Port 0 lets the system pick a free port. The handler records the download notification's
        // title at the moment each file is asked for, which proves the notification is posted
        // before the transfer starts.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            titles.add(shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
            byte[] body = Files.readAllBytes(Paths.get("stubs/media/silence.mp3"));
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        System.setProperty("quran.media.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The clip is registered but no file is created, so play finds it missing and starts
            // the download instead.
            clip("basfar32", "001", "q_1", false);
            QuranActivity a = reader(1).get();
            idle();
            a.playButton1.performClick();
            // getNextStartedService removes the intent from the queue; the service is built from
            // it by hand, because Robolectric does not run started services itself.
            Intent started = app().getNextStartedService();
            assertEquals(View.VISIBLE, a.downloadProgressBar.getVisibility());
            runService(started);
            idle();
            // A single title means exactly one request was made for this one-verse page.
            assertEquals(Arrays.asList("Downloading Al-Fatihah"), titles);
            assertEquals(Files.size(Paths.get("stubs/media/silence.mp3")),
                    new File(Environment.getExternalStorageDirectory(), "basfar32/001/q_1.mp3").length());
            // The bar's maximum is the number of files to fetch for page 1, here 1.
            assertEquals(1, a.downloadProgressBar.getMax());
            assertEquals(MultiText.getString(a, R.string.download_complete), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.downloadProgressBar.getVisibility());
            assertTrue(quranMP.isPlaying());
            assertEquals("q_1/q_1", highlighted(a));
        } finally {
            System.clearProperty("quran.media.url");
            server.stop(0);
        }
    }

    /* Starts DownloadService with the intent and lets its worker thread finish */
    private static void runService(Intent intent) {
        // Creates the service and delivers one start with flags 0 and start id 1. It then idles
        // every looper whose thread name contains DownloadService; Robolectric does not run
        // background loopers until asked, so without this the download would never happen.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().contains("DownloadService")) {
                shadowOf(l).idle();
            }
        }
    }

    /* Runs DownloadService for page 1 of the qari and returns the result it broadcast last */
    private static int download(String qari) {
        // PAGE is zero-based: 0 is page 1, whose only clip here is q_1.
        runService(new Intent(context(), DownloadService.class).putExtra("QARI", qari).putExtra("PAGE", 0).putExtra("AID", "q_1"));
        List<Intent> sent = app().getBroadcastIntents();
        // The last broadcast is the service's final report; any progress broadcasts come before
        // it.
        return sent.get(sent.size() - 1).getIntExtra(DownloadService.RESULT, 0);
    }

    /* A file that fails (server error, cut short, nowhere to write) ends the run as failed, asked
       once, with no part file left */
    @Test
    public void failedDownloadStopsAndReportsFailure() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().getPath());
            // The flag is reassigned on every request, so it goes back to false on the first
            // request after asked.clear. A service that retried would then be told to stop at the
            // third request, and the count assertions fail instead of the test hanging.
            QuranApplication.ISREQUESTINGSTOPSERVICE = asked.size() >= 3; // ends a retry loop
            if (x.getRequestURI().getPath().startsWith("/alafasy64/")) {
                // alafasy64 paths get a 500 with no body (length -1). Every other path gets a
                // chunked 200 (length 0) that sends 10 bytes, after which the exchange is aborted
                // by the exception.
                x.sendResponseHeaders(500, -1);
                x.close();
                return;
            }
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(new byte[10]);
            x.getResponseBody().flush();
            throw new IOException("connection lost"); // the server drops it mid-file
        });
        server.start();
        System.setProperty("quran.media.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            assertEquals(Activity.RESULT_CANCELED, download("alafasy64"));
            assertEquals(1, asked.size());
            asked.clear();
            assertEquals(Activity.RESULT_CANCELED, download("basfar32"));
            assertEquals(1, asked.size());
            // The 10 bytes received before the connection dropped must not remain as a partial
            // q_1.mp3.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "basfar32/001/q_1.mp3").exists());
            asked.clear();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            // With storage unmounted the run still makes one request and still ends cancelled.
            assertEquals(Activity.RESULT_CANCELED, download("basfar32"));
            assertEquals(1, asked.size());
        } finally {
            System.clearProperty("quran.media.url");
            server.stop(0);
        }
    }

    /* Asserts the download was stopped (flag, bar) and starts it again with play and the dialog's Yes */
    private static void stoppedThenRestart(QuranActivity a, String notice) {
        idle();
        // Runs the main looper first, so whatever the stop path queued has reached the flag, the
        // bar and the notification before they are checked.
        assertFalse(QuranApplication.ISDOWNLOADSERVICERUNNING);
        assertEquals(View.GONE, a.downloadProgressBar.getVisibility());
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 3 on channel 303 carries the stop notice; the caller passes the expected
        // text because the receiver's wording differs from the string resource.
        assertEquals(notice, shadowOf(nm).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("303", shadowOf(nm).getNotification(3).getChannelId());
        a.playButton1.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Play with a stopped download asks through a dialog whether to resume; Yes must start the
        // service again and set the running flag, leaving a live download for the caller's next
        // stop path.
        assertNotNull(app().getNextStartedService());
        assertTrue(QuranApplication.ISDOWNLOADSERVICERUNNING);
    }

    private static ListView list(View view) {
        // A depth-first search that returns the first ListView found. Recursion stops at a
        // ListView, and leaf views end the loop at once.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void runningDownloadStopsFromButtonMenuAndNotification() {
        QuranActivity a = reader(1).get();
        idle();
        // No clip is registered or created for page 1, so play starts a download. The service is
        // never run here; only its start intent and the shared flags are checked.
        a.playButton1.performClick();
        assertNotNull(app().getNextStartedService());
        String stopped = MultiText.getString(a, R.string.download_stop);
        a.stopDownloadBt.performClick();
        stoppedThenRestart(a, stopped);
        a.moreBt.performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        // The overflow popup is the newest window added to the window manager, so its menu list is
        // searched there.
        ListView menu = list(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.mTwo) {
                menu.performItemClick(null, i, 0);
            }
        }
        stoppedThenRestart(a, stopped);
        // The third stop path is the broadcast that DownloadReceiver handles, as a notification
        // action would send it.
        context().sendBroadcast(new Intent(context(), DownloadReceiver.class));
        stoppedThenRestart(a, "Download stopped by user");
    }

    @Test
    public void downloadWaitsForTheWritePermissionAnswer() {
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        app().denyPermissions(write);
        QuranActivity a = reader(1).get();
        idle();
        a.playButton1.performClick();
        // 112 is the request code the activity uses for the write permission; the answer below is
        // delivered by hand, because Robolectric shows no permission dialog.
        assertEquals(112, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(112, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MultiText.getString(a, R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(app().getNextStartedService());
        app().grantPermissions(write);
        a.onRequestPermissionsResult(112, write, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = app().getNextStartedService();
        // Reader position 1 turns into PAGE 0 in the service intent, and basfar32 is the default
        // reciter's folder.
        assertEquals("basfar32/0/q_1", started.getStringExtra("QARI") + "/" + started.getIntExtra("PAGE", -1) + "/" + started.getStringExtra("AID"));
    }
}
