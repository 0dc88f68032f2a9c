/*
 * Downloads verse recitation MP3 files for one qari, covering either a page or a whole surah, and
 * reports progress and the outcome by notification and broadcast. onStartCommand runs on the main
 * thread for each start request and prepares the notification channel and builder before the
 * request is queued. onHandleIntent then runs on the IntentService worker thread: it builds the
 * verse ID list from QuranDBHandler, maps each ID to a padded surah folder, and fetches every file
 * that is not already on disk. Outcomes go out through publishResults, or through
 * rollingBackDownload when no storage directory can be obtained. QuranApplication's static flags
 * are shared with the rest of the app: ISREQUESTINGSTOPSERVICE is checked before each file and
 * cleared in onDestroy, and ISDOWNLOADSERVICERUNNING is cleared whenever a result is sent.
 */
package com.dalvavik.qurantestbed.util;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadService extends IntentService {

    /**
     * Base of each download URL unless the "quran.media.url" system property overrides it;
     * qari/surahFolder/verseId.mp3 is appended to it.
     */
    private static final String MEDIA_URL = "http://quran.islam.gov.my/media/";

    public static final String QUEUE = " com.dalvavik.qurantestbed.util";
    public static final String RESULT = "result";
    /**
     * Action of the result broadcast sent by both publishResults overloads and by the rollback;
     * receivers read RESULT as Activity.RESULT_OK or RESULT_CANCELED.
     */
    public static final String NOTIFICATION = "com.dalvavik.qurantestbed.ui.activities";

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder builder; //progressnotification
    private NotificationCompat.Builder builder2; //rollback notification
    /**
     * The same ID is reused for every progress update, so each notify replaces the previous one
     * instead of stacking.
     */
    private int id = 1; //progressnotification
    /**
     * A separate ID keeps the rollback notice visible when the progress notification (id) is
     * cancelled.
     */
    private int id2 = 2; //rollback notification
    /**
     * Stays RESULT_CANCELED until the download loop finishes, so the early returns publish a
     * cancellation.
     */
    private int result = Activity.RESULT_CANCELED;

    public DownloadService() { super("DownloadService"); }

    private QuranDBHandler dbHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // One handler per service instance, used on the worker thread for verse IDs and surah
        // indexes.
        dbHandler = new QuranDBHandler(this, null, null, 1);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears leftover progress or rollback notifications from an earlier run before a new
        // request is queued.
        mNotifyManager.cancelAll();

        // Notification channels exist only from API 26; the "303" ID created here must match the
        // one given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "303";
            NotificationChannel channel;
            String name = "Download";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            channel = new NotificationChannel(id, name,importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            mNotifyManager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), "303");

        //To create the icon that will send as the progress reference
        builder.setSmallIcon(R.mipmap.ic_launcher); //small icon will appear in the notification
        //Create intent when user swipe the progress notification
        Intent broadcastIntent = new Intent(this, DownloadReceiver.class);
        // Swiping the progress notification away fires this broadcast to DownloadReceiver.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, broadcastIntent, 0);
        builder.setDeleteIntent(deletePendingIntent);

        // Hands the intent to IntentService's queue, which delivers it to onHandleIntent on the
        // worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     ** This method is invoked on the worker thread with a request to process.
     ** Only one Intent is processed at a time, but the processing happens on a
     ** worker thread that runs independently from other application logic.
     ** So, if this code takes a long time, it will hold up other requests to
     ** the same IntentService, but it will not hold up anything else.
     **/
    private String initialAID;
    /**
     * These request values are kept in fields so that publishResults can echo PAGE, AID and QARI
     * back to the receiver.
     */
    private String qariID;
    private int page;
    private String finalURL;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initialAID = intent.getStringExtra("AID");
        qariID = intent.getStringExtra("QARI");
        // PAGE defaults to 1; it selects the verse list when no SURAH extra is present, and
        // rollingBackDownload reuses it.
        page = intent.getIntExtra("PAGE", 1);
        // qariID becomes both a directory name and a URL segment, so a value containing a path
        // separator, or equal to "." or "..", ends the request with RESULT_CANCELED before any
        // lookup.
        if (!isSinglePathSegment(qariID)) {
            Log.d("SERVICE", "Invalid qariID: " + qariID);
            publishResults(result);
            return;
        }
        // TafsirActivity asks for a whole surah ("SURAH"); the reader asks for a page.
        List<String> al = intent.hasExtra("SURAH") ? dbHandler.retrieveAyatFromSurah(intent.getIntExtra("SURAH", 1)) : dbHandler.retrieveIDsPerPage(page);
        List<String> ital = new ArrayList<>();

        Log.i("QARI", "qariID: " + qariID);
        Log.i("QARI", "pre-Iterator verseIDs.size(): " + al.size());
        // IDs starting with "s" are removed through the iterator, which avoids a
        // ConcurrentModificationException; they are then neither counted in jumlah nor downloaded.
        for (Iterator<String> iterator = al.iterator(); iterator.hasNext();) {
            String str = iterator.next();
            if (str.startsWith("s")) {
                iterator.remove();
            }
        }
        Log.i("QARI", "post-Iterator verseIDs.size(): " + al.size());
        int jumlah = al.size();
        int current = 0;
        // Pads each surah index to three digits for its folder name: 7 becomes "007", 45 becomes
        // "045" and 114 stays "114". ital.get(i) stays aligned with al.get(i).
        for (int i = 0; i < jumlah; i++) {
            int surahindex = dbHandler.retrieveSurahIndex(al.get(i));
            String surahFolder = String.valueOf(surahindex);
            int digits = surahFolder.length();
            if(digits < 3) {
                if (digits < 2) {
                    surahFolder = "00" + surahFolder;
                }
                else {
                    surahFolder = "0" + surahFolder;
                }
            }
            ital.add(surahFolder);
        }

        Context c = getApplicationContext();
        // A second handler on the application context is used only to look up surah names for the
        // notification title.
        QuranDBHandler dbHandlerUrgentTemp = new QuranDBHandler(c, null, null, 1);

        // current advances only after a file is found or fully written, and every failure returns,
        // so the loop never retries the same index.
        while (current < jumlah) {
            // The system property "quran.media.url" points downloads at another media server.
            String urlPath = System.getProperty("quran.media.url", MEDIA_URL) + qariID + "/" + ital.get(current) + "/" + al.get(current) + ".mp3";
            Log.i("QARI", "urlPath: " + urlPath);

            // Parses the padded folder back to its index, so "007" becomes 7.
            String surahName = dbHandlerUrgentTemp.retrieveSurahName(getApplicationContext(), Integer.parseInt(ital.get(current)));
            builder.setContentTitle("Downloading " + surahName);
            // The stop flag is checked once per file, so a stop request takes effect between files
            // rather than mid-transfer; this path sends no result broadcast.
            if (QuranApplication.ISREQUESTINGSTOPSERVICE) {
                stopSelf();
                return;
            } else {
                String directoryName = DirectoryFilePath.createOrGetDirectory(getClass().getSimpleName(), qariID, ital.get(current));
                String pathCheck = directoryName + File.separator + al.get(current) + ".mp3";
                Log.d("SERVICE", getClass().getSimpleName() + " pathCheck:" + pathCheck);

                // Existing files are skipped without a progress update, which lets a repeated
                // request resume where an earlier one stopped.
                boolean isFileExists = new File(pathCheck).exists(); //if file already exit
                if(isFileExists) {
                    Log.d("SERVICE", "File already exist");
                    current++;
                }
                else {
                    Log.d("SERVICE", "File does not exist");
                    // The percentage counts files finished before this one; with current 3 and
                    // jumlah 12 it gives 25. Casting to double prevents integer division from
                    // yielding 0.
                    double calculation = (((double) current) / ((double) jumlah)) * 100d;
                    try {
                        builder.setContentText("" + (int) calculation + "% (Swipe to cancel download)");

                        builder.setProgress(jumlah, current, false);
                        //send progress event
                        Intent intentNotifyingUpdate = new Intent();
                        intentNotifyingUpdate.setAction("DOWNLOAD_PROGRESS");
                        intentNotifyingUpdate.putExtra("CURRENT", current);
                        intentNotifyingUpdate.putExtra("JUMLAH", jumlah);
                        // DOWNLOAD_PROGRESS carries the same counts as the notification, for
                        // in-app progress views.
                        sendBroadcast(intentNotifyingUpdate);

                        mNotifyManager.notify(id, builder.build());
                        URL url = new URL(urlPath);
                        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                        // The 10-second timeout bounds only the connection setup.
                        conexion.setConnectTimeout(10000);
                        conexion.connect();
                        conexion.getContentLength();

                        InputStream input = conexion.getInputStream();
                        InputStream in = new BufferedInputStream(input);
                        FileOutputStream output = null;
                        byte data[] = new byte[1024];
                        int count;

                        String pathname = DirectoryFilePath.createOrGetDirectory(getClass().getSimpleName(), qariID, ital.get(current));
                        // A null directory is taken as lack of storage; rollingBackDownload then
                        // sends its own RESULT_CANCELED broadcast.
                        if (pathname == null) { //in case there is not enough space in sd-card, roll back the all files
                            in.close();
                            rollingBackDownload();
                            return;
                        }
                        else {
                            File pathFolder = new File(pathname);
                            String path = pathFolder.getAbsolutePath();
                            File file = new File(path, al.get(current) + ".mp3");
                            try {
                                Log.d("SERVICE", "file.exists(): FALSE");
                                file.createNewFile();
                                output = new FileOutputStream(file);
                                File sdcard = Environment.getExternalStorageDirectory();
                                File filesFolder = new File(sdcard, getString(R.string.app_name));
                                // Free space is only logged; the copy loop below does not compare
                                // it with the content length.
                                long sdAvailableSize = filesFolder.getFreeSpace();
                                Log.d("SERVICE", "freeSpace: " + sdAvailableSize + " bytes");
                                Log.d("SERVICE", "conexion.getContentLength(): " + conexion.getContentLength() + " bytes");
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                while ((count = in.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.close();
                            } catch (IOException e) {
                                Log.d("EXCEPT", "IOException");
                                Log.d("EXCEPT", "e:" + e.getMessage());
                                // A part file would pass for a whole one on the next run
                                file.delete();
                                // Rethrowing passes the failure to the outer catch, which ends the
                                // request.
                                throw e;
                            }
                            in.close();
                            current++;
                        }
                    } catch (Exception e) {
                        Log.d("EXCEPT", "Exception");
                        Log.d("EXCEPT", "e:" + e.getMessage());
                        // The same file would fail again: report the download as failed
                        publishResults(Activity.RESULT_CANCELED);
                        return;
                    }
                }
            }
        }
        // Reached only when every listed verse file either already existed or was written.
        result = Activity.RESULT_OK;
        publishResults(result);
    }

    /**
     ** Sending broadcast when totally file downloaded
     **/
    private void publishResults(String[] s, int result) {
        QuranApplication.ISDOWNLOADSERVICERUNNING = false;
        builder.setContentText("Download Complete");
        // The progress notification is removed; no completion notification is posted here.
        mNotifyManager.cancel(id);
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    /**
     * A name passes only if File.getName returns it unchanged, meaning it has no separator: "abc"
     * passes, but "a/b" yields "b" and fails. "." and ".." are rejected separately.
     */
    private static boolean isSinglePathSegment(String name) {
        if (name == null) {
            return true;
        }
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    private void publishResults(int result) {
        QuranApplication.ISDOWNLOADSERVICERUNNING = false;
        builder.setContentText("Download Complete");
        mNotifyManager.cancel(id);
        Intent intent = new Intent(NOTIFICATION);
        // Echoing the request lets the receiver tell which page, verse and qari the result belongs
        // to.
        intent.putExtra("PAGE",page);
        intent.putExtra("AID",initialAID);
        intent.putExtra("QARI",qariID);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    /**
     * Rebuilds the verse list from page (even for a SURAH request), posts an indeterminate
     * "Rolling back" notice, deletes one directory per verse's surah index under
     * getFilesDir()/app_name, then broadcasts RESULT_CANCELED.
     */
    private void rollingBackDownload() {
        //retrieve list of [aid]
        List<String> al = dbHandler.retrieveIDsPerPage(page);
        List<Integer> ital = new ArrayList<>();

        for (Iterator<String> iterator = al.iterator(); iterator.hasNext();) {
            String str = iterator.next();
            if (str.startsWith("s")) {
                iterator.remove();
            }
        }

        Log.i("QARI", "post-Iterator verseIDs.size(): " + al.size());
        int jumlah = al.size();
        int current = 0;
        for (int i = 0; i < jumlah; i++) {
            // Verses of the same surah add the same index repeatedly, so the same directory may be
            // passed to deleteRecursive more than once.
            ital.add(dbHandler.retrieveSurahIndex(al.get(i)));
        }

        QuranApplication.ISDOWNLOADSERVICERUNNING = false;

        Log.d("SERVICE", "rollingBackDownload()");
        mNotifyManager.cancel(id);
        builder2 = new NotificationCompat.Builder(getApplicationContext());
        builder2.setSmallIcon(R.mipmap.ic_launcher);
        builder2.setProgress(0, 0, true);
        builder2.setContentTitle("Rolling back download");
        builder2.setContentText("Not enough space");
        mNotifyManager.notify(id2, builder2.build());

        jumlah = ital.size();
        current = 0;

        while (current < jumlah) {
            // The directory is named by the unpadded index, for example .../7.
            String dir = this.getApplicationContext().getFilesDir() + File.separator + getString(R.string.app_name) + File.separator + ital.get(current);
            File fileDirectory = new File(dir);
            deleteRecursive(fileDirectory);
            current++;
        }
        builder2.setProgress(0, 0, true);
        builder2.setContentTitle("Download terminated");
        builder2.setContentText("Not enough space");
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, Activity.RESULT_CANCELED);
        sendBroadcast(intent);
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete does not remove a
     * directory that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory.isDirectory()) {
            for(File child : fileOrDirectory.listFiles()){
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stop flag so that the next start request is not stopped at its first file.
        QuranApplication.ISREQUESTINGSTOPSERVICE = false;
    }
}
