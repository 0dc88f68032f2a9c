package com.dalvavik.qurantestbed;

import android.app.Application;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class: holds the state shared by the reader, the tafsir screen and the download
 * service, and the app's one analytics tracker.
 */
public class QuranApplication extends Application {

    /* True while DownloadService is fetching audio files */
    public static boolean ISDOWNLOADSERVICERUNNING = false;
    /* Asks DownloadService to stop at its next file */
    public static boolean ISREQUESTINGSTOPSERVICE = false;
    /* The reader's recitation player, null when nothing plays */
    public static MediaPlayer quranMP;

    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-qurantestbed");
        }
        return mTracker;
    }
}
