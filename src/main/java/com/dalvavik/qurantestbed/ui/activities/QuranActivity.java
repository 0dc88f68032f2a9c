/*
 * Runs a paged reader: a right-to-left pager of page fragments, plus a sliding-up panel listing
 * the tafsir rows of the shown page, plus per-verse audio playback with download. Selecting a page
 * starts a FetchTafsirTask. The task loads the rows off the UI thread, then refreshes the header
 * switchers and scrolls to and highlights any requested, playing or searched verse. Playback goes
 * through the shared static quranMP player. Play, next/prev and track completion resolve a verse
 * ID, build a file path from the qari and the zero-padded surah number, and fall back to
 * DownloadService when files are missing. Broadcasts from the download drive the progress bar and
 * start playback, and the lifecycle methods attach and detach the receivers and the call listener.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.PopupMenu;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.model.SurahModel;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.adapters.QuranPagerAdapter;
import com.dalvavik.qurantestbed.ui.adapters.TafsirAdapter;
import com.dalvavik.qurantestbed.ui.fragments.QuranPageFragment;
import com.dalvavik.qurantestbed.util.DirectoryFilePath;
import com.dalvavik.qurantestbed.util.DownloadService;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.MyStickyHeaderLV;
import com.dalvavik.qurantestbed.util.MyViewPager;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.VersionCheck;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.dalvavik.qurantestbed.QuranApplication.ISDOWNLOADSERVICERUNNING;
import static com.dalvavik.qurantestbed.QuranApplication.quranMP;

/**
 * Acts as its own click, seek bar, playback completion and tafsir row listener, so button presses,
 * finished tracks and row taps all come straight into onClick, onCompletion and onItemClick here.
 */
public class QuranActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemClickListener {

    /**
     * Request code passed by makeRequest and matched in onRequestPermissionsResult; results under
     * any other code are ignored there.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final String TAG = "PermissionDemo";

    public MyStickyHeaderLV tafsirListView;
    public LinearLayout topQuranLayout, umanoLayout, controlLayout;
    public RelativeLayout page1RL, page2RL, leftRL, rightRL, dragView2;
    public ImageButton stopBt, nextBt, prevBt, playButton1, pageButton
            , moreBt, stopDownloadBt;
    public SeekBar quranSeekBar;
    public MyViewPager quranPager;
    public Spinner quranSp;
    /**
     * Static, so these flags are shared by every instance; onCreate rereads both, and
     * onConfigurationChanged updates the orientation flag when the activity handles rotation
     * itself.
     */
    public static boolean isInNightMode, isInPortraitMode = true;
    public MaterialProgressBar downloadProgressBar;
    public SharedPreferences preferences;
    /**
     * Page indexes from the launching intent, -1 when absent; onCreate turns a positive value into
     * a zero-based pager index, so POSITION 5 becomes item 4.
     */
    public int position, juzPage;
    /**
     * Always stored portrait-wise: in landscape the display's x and y are swapped, so a 2400x1080
     * landscape screen gives deviceWidth 1080 and deviceHeight 2400.
     */
    public int deviceWidth, deviceHeight;
    public SlidingUpPanelLayout umanoOne;
    public Tracker mTracker;
    public View dragView;
    /**
     * isPanelOpened follows the panel through the slide listener and is also set directly where
     * code expands or collapses it; onBackPressed reads it to collapse before leaving.
     */
    public boolean isPanelOpened = false, isAccurate = false;
    private View quranCV;
    public QuranDBHandler dbHandler;
    public QuranModel nonPlayedVerse;
    /**
     * Verse loaded for playback; null means nothing is loaded, and the next play press starts from
     * the first verse of the shown page. Its AID is parsed after its first two characters by
     * playNextPrev and the next/prev checks.
     */
    public QuranModel playedVerse;
    QuranPagerAdapter adapter;
    /**
     * True from onPreExecute to the end of onPostExecute of a FetchTafsirTask; fetchTafsir cancels
     * the held task only while this is set.
     */
    protected boolean isTaskRunning = false;
    private TextSwitcher quranTS1, quranTS2, quranTS3, quranTS4, quranTS5, quranTS6;
    private ImageView sideIV, sideIV2;
    /**
     * surahNo and verseNo hold the choice made in the verse dialog; the requested pair comes from
     * the intent, and once used by the tafsir task both are reset to -1 so the scroll happens only
     * once.
     */
    int surahNo, verseNo, requestedSurahNo, requestedVerseNo;
    private final String TRACKER_TAG = "TRACK";
    private boolean isForDownload = false, downloadStatus = false;
    private AlertDialog.Builder builder;
    Handler handler;
    Runnable tipsRunnable;


    /**
     * initialVerseID names the verse a download was started for; qariID picks the audio directory
     * and is changed by the qari spinner and by completed-download broadcasts.
     */
    private String initialVerseID = "", qariID = "basfar32";
    /**
     * Only the latest task is kept, so fetchTafsir can cancel it before starting the next one.
     */
    private FetchTafsirTask task;
    /**
     * Rows for the shown page, first filled in setupQuranViewPager and then by each
     * FetchTafsirTask; findObject and selectTafsir return indexes into it that match list
     * positions.
     */
    private List<TafsirModel> tafsirModelList;
    String langID;
    /**
     * Runs the 200 ms seek bar poll started in onCreate; onDestroy removes every callback on it.
     */
    private Handler mHandler = new Handler();
    String verseID;

    /**
     * Fragment of the page last selected, set in onPageSelected; the tafsir task highlights
     * requested and playing verses on it.
     */
    private Fragment page;

    private int requestedPage;

    /**
     * Set when a tafsir row is tapped, so the next play press restarts from playedVerse instead of
     * resuming the paused track; cleared once playback starts again.
     */
    private boolean isTrackChanged = false;

    /**
     * First verse on a page, used to look up the surah name for the header.
     */
    QuranModel headerObject = new QuranModel();

    SearchModel searchModel;
    /**
     * Page selected before the current one; its popup is hidden on the next selection.
     */
    private int lastPage = 0;

    /**
     * Set by a search result; the next finished tafsir task highlights searchModel's verse and
     * then clears it.
     */
    private boolean isSearching = false;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources; the switch is
        // process-wide, so it is set once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isInNightMode = preferences.getBoolean("key_darkmode", false);
        isInPortraitMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        position = getIntent().getIntExtra("POSITION",-1);
        juzPage = getIntent().getIntExtra("JUZ_PAGE",-1);


        // Both extras default to -1 when the bundle lacks them.
        if (getIntent().getExtras() != null) {
            requestedSurahNo = getIntent().getExtras().getInt("SURAH", -1);
            requestedVerseNo = getIntent().getExtras().getInt("VERSE", -1);
        }



        // The theme and its layout are picked together here because setTheme has to run before
        // setContentView inflates any view.
        if (isInNightMode){
            setTheme(R.style.AppDarkTheme);
            setContentView(R.layout.activity_quran_dark);
        }else{
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_quran_light);
        }


        // Full screen hides the status bar over the reading pages.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // key_screenon keeps the display awake while this activity is shown.
        boolean isScreenOn = preferences.getBoolean("key_screenon",false);

        if (isScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The tracker receives a screen view for every page selected in the pager listener.
        mTracker = ((QuranApplication) getApplication()).getDefaultTracker();

        handler = new Handler();
        // Posted by startHandler and removed by stopHandler, which onDestroy also calls.
        tipsRunnable = () -> showContextMenuTips();

        // isFirstTime stores its flag as it reads it, so the tutorial appears on the first launch
        // only.
        if (isFirstTime()) {
            showTutorial();
        }

        // Intent pages are one-based, and only one of the two is converted; a value of 0 is left
        // as it is.
        if (position > 0){
            position = position - 1;
        }else if (juzPage > 0){
            juzPage = juzPage - 1;
        }

        dbHandler = new QuranDBHandler(this, null, null,1);

        stopBt = findViewById(R.id.stopBt);
        nextBt = findViewById(R.id.nexBt);
        prevBt = findViewById(R.id.prevBt);
        stopDownloadBt = findViewById(R.id.stopDownloadBt);
        playButton1 = findViewById(R.id.playButton1);
        pageButton = findViewById(R.id.pageButton);
        moreBt = findViewById(R.id.moreBt);
        sideIV = findViewById(R.id.sideIV);
        sideIV2 = findViewById(R.id.sideIV2);
        umanoLayout = findViewById(R.id.umanoLayout);
        topQuranLayout = findViewById(R.id.topQuranLayout);
        controlLayout = findViewById(R.id.controlLayout);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);
        tafsirListView = findViewById(R.id.tafsirListView);
        page1RL = findViewById(R.id.page1RL);
        page2RL = findViewById(R.id.page2RL);
        leftRL = findViewById(R.id.leftRL);
        rightRL = findViewById(R.id.rightRL);
        dragView2 = findViewById(R.id.dragView2);
        quranSeekBar = findViewById(R.id.quranSeekBar);
        umanoOne = findViewById(R.id.umanoOne);
        quranSp = findViewById(R.id.quranSp);
        quranTS1 = findViewById(R.id.quranTS1);
        quranTS2 = findViewById(R.id.quranTS2);
        quranTS3 = findViewById(R.id.quranTS3);
        quranTS4 = findViewById(R.id.quranTS4);
        quranTS5 = findViewById(R.id.quranTS5);
        quranTS6 = findViewById(R.id.quranTS6);
        quranPager = findViewById(R.id.quranPager);
        dragView = findViewById(R.id.dragView);
        quranCV = findViewById(R.id.quranCV);

        populateSpinner();

        // Stop returns the bar to idle: showQariSpinner also stops and releases the player and
        // clears the page highlight, and clearing playedVerse makes the next play press start from
        // the page's first verse.
        stopBt.setOnClickListener(v -> {
            showQariSpinner();
            changePlayButton(false);
            enableAudioControl(false);
            playedVerse = null;
        });

        tafsirListView.setOnItemClickListener(this);
        tafsirListView.setAreHeadersSticky(false);

        // The factories must exist before any setText on the switchers, which follows below and in
        // setupQuranViewPager.
        setTextSwitcherFactory();

        // Next and previous stay disabled until playAudio sets them from the verse's page
        // boundaries.
        enableAudioControl(false);

        // ISDOWNLOADSERVICERUNNING is a static flag shared with the rest of the app, so a download
        // started earlier still shows the bar when this screen opens.
        if (ISDOWNLOADSERVICERUNNING) {
            downloadProgressBar.setVisibility(View.VISIBLE);
        }else{
            downloadProgressBar.setVisibility(View.GONE);
        }

        // The tag holds the last seen visibility and must be set before the listener is added,
        // since the listener casts it to int. The listener resizes the panel only when visibility
        // really changes: 36 dp with the bar shown, 28 dp without, e.g. 108 and 84 px at density
        // 3.
        downloadProgressBar.setTag(downloadProgressBar.getVisibility());
        downloadProgressBar.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {

                    int currentVisibility = downloadProgressBar.getVisibility();
                    int prevVisibility = (int) downloadProgressBar.getTag();

                    if (prevVisibility != currentVisibility) {
                        downloadProgressBar.setTag(downloadProgressBar.getVisibility());
                        if(downloadProgressBar.getVisibility() == View.VISIBLE) {
                            umanoOne.setPanelHeight(getPx(QuranActivity.this,36));
                        } else {
                            umanoOne.setPanelHeight(getPx(QuranActivity.this,28));
                        }
                    }

                });


        // One builder is shared by the page and verse jump dialogs; each caller sets its own view,
        // title and positive button before calling create.
        builder = new AlertDialog.Builder(this);

        pageButton.setOnClickListener(this);
        playButton1.setOnClickListener(this);
        prevBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        stopDownloadBt.setOnClickListener(this);
        quranSeekBar.setOnSeekBarChangeListener(this);


        // Shows the one-based page in both page switchers before any tafsir task runs; position -1
        // means the launch came by juzPage, and juzPage -1 means it came by position.
        if (position == -1){
            quranTS3.setText(String.valueOf(juzPage + 1));
            quranTS4.setText(String.valueOf(juzPage + 1));
        }

        if (juzPage == -1){
            quranTS3.setText(String.valueOf(position + 1));
            quranTS4.setText(String.valueOf(position + 1));
        }

        MultiText.showTooltip(this, playButton1, R.string.popupPlay);
        MultiText.showTooltip(this, moreBt, R.string.moreoptions);
        MultiText.showTooltip(this, nextBt, R.string.nextverse);
        MultiText.showTooltip(this, prevBt, R.string.prevverse);
        MultiText.showTooltip(this, stopBt, R.string.stopplay);


        adapter = new QuranPagerAdapter(getSupportFragmentManager(),this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        deviceWidth = size.x;
        deviceHeight = size.y;

        // Each orientation branch also sizes the panel through setUmanoParams; any other
        // orientation value keeps the raw sizes above and skips it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            deviceWidth = size.y;
            deviceHeight = size.x;

            Log.i("SCREEN", "deviceWidth: "+ deviceWidth);
            Log.i("SCREEN", "deviceHeight: "+deviceHeight);

            setUmanoParams(this);

        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            deviceWidth = size.x;
            deviceHeight = size.y;

            Log.i("SCREEN", "deviceWidth: " + deviceWidth);
            Log.i("SCREEN", "deviceHeight: " + deviceHeight);

            setUmanoParams(this);

        }

        // ANCHORED counts as open along with EXPANDED, so back collapses the panel from either
        // state.
        umanoOne.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override public void onPanelSlide(View panel, float slideOffset) {
            }
            @Override public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                isPanelOpened = ((newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                        || (newState == SlidingUpPanelLayout.PanelState.ANCHORED));
            }
        });
        // Polls the shared player every 200 ms and mirrors its position on the seek bar; the
        // runnable reposts itself through mHandler until onDestroy clears it. getCurrentPosition
        // can throw IllegalStateException for a player in an invalid state, which is logged and
        // the tick skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quranMP != null) {
                    int mCurrentPosition = 0;
                    try {
                        mCurrentPosition = quranMP.getCurrentPosition();
                        quranSeekBar.setProgress(mCurrentPosition);
                    }catch (IllegalStateException e){
                        Log.e("ERROR", e.getMessage());
                    }
                }
                mHandler.postDelayed(this, 200);
            }
        });

        // Applies the set of page views that fits the current orientation.
        if (isInPortraitMode) {
            visibilityInPortrait();
        } else {
            visibilityInLandscape();
        }

        // The pager and its tafsir wiring are only set up when the inflated layout contains a
        // pager.
        if (quranPager != null) {
            setupQuranViewPager();
        }

        moreBt.setOnClickListener(v -> createMorePopup());



    }
    /**
     * Hides the progress bar on a DOWNLOAD_STOPPED broadcast; registered in onResume and
     * unregistered in onPause.
     */
    BroadcastReceiver downloadStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    };
    BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // JUMLAH sets the bar's maximum and CURRENT its progress, so CURRENT 3 with JUMLAH 12
            // fills a quarter; the first progress broadcast switches the bar from indeterminate to
            // determinate.
            int jumlah = intent.getIntExtra("JUMLAH",100);
            int current = intent.getIntExtra("CURRENT",1);

            downloadProgressBar.setIndeterminate(false);
            downloadProgressBar.setMax(jumlah);
            downloadProgressBar.setProgress(current);


        }
    };

    /**
     * Held from onResume to onPause so the call-state listener can be detached again.
     */
    TelephonyManager mgr;

    @Override
    protected void onResume() {
        super.onResume();

        // All three receivers are registered only while resumed, so broadcasts sent while paused
        // are not received; onResume and onActivityResult resync the bar from the static flag
        // instead.
        registerReceiver(receiver, new IntentFilter("com.dalvavik.qurantestbed.ui.activities"));
        registerReceiver(downloadStoppedReceiver,
                new IntentFilter("DOWNLOAD_STOPPED"));
        registerReceiver(downloadProgressReceiver,
                new IntentFilter("DOWNLOAD_PROGRESS"));
        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            if (mgr != null){
                // onStop sets the listener to null, so returning from the background builds a new
                // one before listening again; a ringing call stops playback.
                if (phoneStateListener == null) {
                    phoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                stopMediaPlayer();
                            }
                            super.onCallStateChanged(state, incomingNumber);
                        }
                    };
                }

                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }

        if (ISDOWNLOADSERVICERUNNING){
            if (downloadProgressBar != null){
                downloadProgressBar.setVisibility(View.VISIBLE);
            }
        }

    }



    /**
     * Playback ends with visibility: the player is stopped and released, the spinner restored, and
     * every receiver and the call listener detached.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopMediaPlayer();
        showQariSpinner();
        unregisterReceiver(receiver);
        unregisterReceiver(downloadStoppedReceiver);
        unregisterReceiver(downloadProgressReceiver);

        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            mgr = null;
        }


    }

    /**
     * onPause has already cleared mgr, so a fresh TelephonyManager is fetched to detach the
     * listener, which is then dropped so onResume builds a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopMediaPlayer();
        showQariSpinner();

        try {
            TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        }catch (IllegalArgumentException e) {
            Log.d("ERROR",e.getMessage());
        }
    }

    /**
     * The two download receivers were already unregistered in onPause, so unregisterReceiver
     * throws IllegalArgumentException here, which is caught and logged; stopHandler runs first in
     * the same try so the pending tips runnable is removed before that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneStateListener = null;
        mHandler.removeCallbacksAndMessages(null); // the seek bar poll

        try {
            stopHandler();
            unregisterReceiver(downloadStoppedReceiver);
            unregisterReceiver(downloadProgressReceiver);

        }catch (IllegalArgumentException e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Builds the overflow menu on every press with localized titles from MultiText; moreBt stays
     * selected while the menu is open, and the dismiss listener resets it.
     */
    private void createMorePopup() {
        moreBt.setSelected(true);
        PopupMenu popupMenu = new PopupMenu(QuranActivity.this, moreBt);
        popupMenu.inflate(R.menu.menu_more_options);

        langID = langID.toLowerCase();
        String goPageTitle = MultiText.getString(this, R.string.action_go_page);
        String stopDownloadTitle = MultiText.getString(this, R.string.action_stop_download);
        String goVerseTitle = MultiText.getString(this, R.string.action_go_verse);
        String searchTitle = MultiText.getString(this, R.string.action_search);

        popupMenu.getMenu().findItem(R.id.mOne).setTitle(goPageTitle);
        popupMenu.getMenu().findItem(R.id.mTwo).setTitle(stopDownloadTitle);
        popupMenu.getMenu().findItem(R.id.mThree).setTitle(goVerseTitle);
        popupMenu.getMenu().findItem(R.id.mFour).setTitle(searchTitle);

        // The stop-download item is only offered while the shared download flag is set.
        if (ISDOWNLOADSERVICERUNNING){
            popupMenu.getMenu().findItem(R.id.mTwo).setVisible(true);
        }else{
            popupMenu.getMenu().findItem(R.id.mTwo).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {
                case R.id.mOne:
                    jumpPageDialog();
                    return true;
                // The service is stopped whatever the flag says; this toast appears only when the
                // flag is set, and stopDownloadService shows its own as well.
                case R.id.mTwo:

                    if (ISDOWNLOADSERVICERUNNING){
                        MultiText.showToast(this, MultiText.getString(this, R.string.download_stop));
                    }

                    stopDownloadService();

                    return true;
                case R.id.mThree:
                    jumpVerseDialog();
                  return true;
                case R.id.mFour:
                    startSearchActivity();
                    return true;
            }

            return false;
        });

        popupMenu.setOnDismissListener(menu -> moreBt.setSelected(false));
        popupMenu.show();
    }


    /**
     * qari_array supplies the labels and qari_id_array the IDs at the same indexes, so a selected
     * position maps straight to qariID; the two arrays must keep the same length and order.
     */
    private void populateSpinner() {

        if (isInNightMode){
            // In night mode the spinner's background is tinted white to stand out on the dark
            // theme.
            quranSp.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.qari_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quranSp.setAdapter(spinnerAdapter);
        quranSp.setSelection(0, true);

        quranSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                qariID = getResources().getStringArray(R.array.qari_id_array)[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.activity_fade);
        getWindow().setEnterTransition(transition);
    }

    /**
     * Single-page layout: page1RL and the top header are shown, while the second page container
     * and the side views used in landscape are hidden.
     */
    private void visibilityInPortrait(){


        dragView.setMinimumHeight(getPx(this,0));
        dragView.setVisibility(View.GONE);

        // The dimen is read in pixels, divided down to whole dp and converted back by getPx, so it
        // is truncated to a whole dp: 85 px at density 3 becomes 28 dp and then 84 px.
        umanoOne.setPanelHeight(getPx(QuranActivity.this, (int) (getResources().getDimension(R.dimen.quran_top_panel_height) / getResources().getDisplayMetrics().density)));
        // Only dragView2 drags the panel.
        umanoOne.setDragView(dragView2);

        page1RL.setVisibility(View.VISIBLE);
        page2RL.setVisibility(View.GONE);
        sideIV2.setVisibility(View.GONE);
        leftRL.setVisibility(View.GONE);
        rightRL.setVisibility(View.GONE);
        topQuranLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Two-page layout: page2RL and the side views are shown and the top header hidden; panel
     * height and drag view are set exactly as in portrait.
     */
    private void visibilityInLandscape() {


        dragView.setMinimumHeight(getPx(this,0));
        dragView.setVisibility(View.GONE);

        umanoOne.setPanelHeight(getPx(QuranActivity.this, (int) (getResources().getDimension(R.dimen.quran_top_panel_height) / getResources().getDisplayMetrics().density)));
        umanoOne.setDragView(dragView2);


        page1RL.setVisibility(View.GONE);
        page2RL.setVisibility(View.VISIBLE);
        sideIV2.setVisibility(View.VISIBLE);
        leftRL.setVisibility(View.VISIBLE);
        rightRL.setVisibility(View.VISIBLE);
        topQuranLayout.setVisibility(View.GONE);
    }


    /**
     * TS3 and TS4 show the page number at 11 sp; TS1/TS5 (surah name) and TS2/TS6 (juz) use 8 sp,
     * as the tafsir task fills them.
     */
    private void setTextSwitcherFactory() {

        quranTS1.setFactory(() -> createTextViewForSwitcher(8));
        quranTS2.setFactory(() -> createTextViewForSwitcher(8));
        quranTS3.setFactory(() -> createTextViewForSwitcher(11));
        quranTS4.setFactory(() -> createTextViewForSwitcher(11));
        quranTS5.setFactory(() -> createTextViewForSwitcher(8));
        quranTS6.setFactory(() -> createTextViewForSwitcher(8));
    }

    /**
     * Sizes the panel's content layout from the real display size: 67 percent of the portrait-wise
     * height in portrait, 75 percent of the portrait-wise width in landscape. The percentage
     * divides by 100 first in integer arithmetic, so a 2340 px height gives 23 * 67 = 1541 px
     * rather than 1567.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void setUmanoParams(Context context) {

        int orientation = context.getResources().getConfiguration().orientation;

        int realWidth = 0;
        int realHeight = 0;
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        // The reading depends on the API level: getRealSize from API 17, getSize from API 13, and
        // the older getWidth and getHeight below that; without a display both stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // real size including system decorations
                if (display != null) {
                    display.getRealSize(size);
                }
                realWidth = size.x;
                realHeight = size.y;

            } else {
                if (display != null) {
                    display.getSize(size);
                }
                realWidth = size.x;
                realHeight = size.y;

            }

        } else {
            if (display != null) {
                realWidth =  display.getWidth();
            }
            if (display != null) {
                realHeight =  display.getHeight();
            }
        }

        // Normalizes to portrait terms, so a 2400x1080 landscape reading gives width 1080 and
        // height 2400.
        int width = getWidth(realWidth, realHeight,orientation);
        int height = getHeight(realWidth, realHeight, orientation);

        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            int percentHeight = height / 100 * 67;
            umanoLayout.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(width, percentHeight));
        }else{
            int percentHeight = width / 100 * 75;
            // In landscape the portrait height becomes the layout width and 75 percent of the
            // short side its height: 1080 gives 10 * 75 = 750 px.
            umanoLayout.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(height, percentHeight));
        }
    }

    /**
     * Portrait-wise height: the real height in portrait, otherwise the real width, e.g. 2400 for a
     * 2400x1080 landscape reading.
     */
    private int getHeight(int realWidth, int realHeight,int orientation) {
        int height = realWidth;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = realHeight;
        }
        return height;
    }

    /**
     * Portrait-wise width: the real width in portrait, otherwise the real height, e.g. 1080 for
     * the same landscape reading.
     */
    private int getWidth(int realWidth, int realHeight, int orientation) {
        int width = realWidth;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            width = realHeight;
        }
        return width;
    }

    /**
     * Runs when the activity handles rotation itself, so nothing is recreated: the orientation
     * flag, visible layout, stored size and panel size are updated in place, the tafsir checks
     * cleared, and the shown page and its registered neighbours reload their images for the new
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isInPortraitMode = true;
            visibilityInPortrait();
            deviceWidth = size.x;
            deviceHeight = size.y;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isInPortraitMode = false;
            visibilityInLandscape();
            deviceWidth = size.y;
            deviceHeight = size.x;

        }

        setUmanoParams(this);

        tafsirListView.getWrappedList().clearChoices();
        tafsirListView.requestLayout();

        // Neighbours at -1 and +1 may not be registered, e.g. on the first page, so only those two
        // are null-checked.
        QuranPageFragment page1 = (QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem());
        QuranPageFragment page2 = (QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem() - 1);
        QuranPageFragment page3 = (QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem() + 1);

        page1.loadImages();

        if (page2 != null) {
            page2.loadImages();
        }

        if (page3 != null) {
            page3.loadImages();
        }

    }

    /**
     * Holds the activity through a weak reference so a task that outlives it does not keep it
     * alive; each step does nothing once the reference is cleared. taskPosition is the page the
     * task was started for and drives the page number and side image.
     */
    private static class FetchTafsirTask extends AsyncTask<Integer, Void, List<TafsirModel>> {

        private WeakReference<QuranActivity> activityReference;
        int taskPosition;

        FetchTafsirTask(QuranActivity context, int position) {
            activityReference = new WeakReference<>(context);
            this.taskPosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            QuranActivity activity = activityReference.get();
            if (activity != null) {
                activity.isTaskRunning = true;
            }
        }

        /**
         * Runs the database reads off the UI thread and stores the rows in tafsirModelList for
         * onPostExecute; the page index arrives as execute's argument, the same value as
         * taskPosition.
         */
        @Override
        protected List<TafsirModel> doInBackground(Integer... position) {
            QuranActivity activity = activityReference.get();
            if (activity != null) {

                Log.i("LANG","activity.langID : " + activity.langID);
                List<String> idList = activity.dbHandler.retrieveIDsPerPage(position[0]);
                activity.tafsirModelList = activity.dbHandler.retrieveTafsirVerses(activity, activity.langID,idList);
                return activity.tafsirModelList;

            }
            return null;
        }

        /**
         * A cancelled task gets this callback instead of onPostExecute, so its results are not
         * applied to the views.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<TafsirModel> result) {
            super.onPostExecute(result);
            QuranActivity activity = activityReference.get();
            if (activity != null) {
                try {

                    // Even and odd pages get different open-book images: index 4 uses the third,
                    // index 5 the fourth.
                    if (taskPosition % 2 == 0) {
                        activity.sideIV.setImageResource(R.drawable.ic_open_book_vector_3);
                        activity.sideIV2.setImageResource(R.drawable.ic_open_book_vector_3);
                    } else {
                        activity.sideIV.setImageResource(R.drawable.ic_open_book_vector_4);
                        activity.sideIV2.setImageResource(R.drawable.ic_open_book_vector_4);
                    }

                    activity.assignSelectedVerse(taskPosition);
                    activity.headerObject = activity.dbHandler.getFirstItemInPage(taskPosition);

                    String _idHeader = activity.headerObject.get_AID();
                    String surahName = activity.dbHandler.retrieveSurahName(activity,_idHeader);


                    // The juz is counted from the pager's current item, while the page number
                    // below comes from taskPosition.
                    List<QuranModel> verses = activity.dbHandler.showRecordsPerPage(activity.quranPager.getCurrentItem());


                    // the juz holding most of the verses on this page
                    Map<Integer, List<QuranModel>> map = new HashMap<>();
                    // Groups the page's verses by juz and keeps the largest group; with the strict
                    // comparison the first juz to reach a count wins a tie. Verses in juz 3, 3, 4,
                    // 4, 4 give groups of 2 and 3, so juz 4 is shown.
                    List<QuranModel> popularJuz = new ArrayList<>();
                    int max = 0;
                    for (QuranModel m: verses) {
                        int juzNo = m.get_juzNo();
                        List<QuranModel> ids = map.get(juzNo);
                        if (ids == null) {
                            ids = new ArrayList<>();
                            map.put(juzNo, ids);
                        }
                        ids.add(m);
                        if (ids.size() > max) {
                            max = ids.size();
                            popularJuz = ids;

                        }
                    }
                    int juzNumber = popularJuz.get(0).get_juzNo();


                    // Page index 501 always shows juz 26, whatever the counts give.
                    if(activity.quranPager.getCurrentItem() == 501){
                        juzNumber = 26;
                    }

                    // Each switcher is only set when its text differs, because setText on a
                    // TextSwitcher animates to its next view even for the same text.
                    if (!activity.getSwitcherText(activity.quranTS1).equalsIgnoreCase(surahName)) {
                        activity.quranTS1.setText(surahName);
                    }

                    if (!activity.getSwitcherText(activity.quranTS5).equalsIgnoreCase(surahName)) {
                        activity.quranTS5.setText(surahName);
                    }

                    if (!activity.getSwitcherText(activity.quranTS2).equalsIgnoreCase("Juz " + juzNumber)) {
                        activity.quranTS2.setText("Juz " + juzNumber);
                    }

                    if (!activity.getSwitcherText(activity.quranTS6).equalsIgnoreCase("Juz " + juzNumber)) {
                        activity.quranTS6.setText("Juz " + juzNumber);
                    }

                    if (!activity.getSwitcherText(activity.quranTS3).equalsIgnoreCase(String.valueOf(taskPosition + 1))) {
                        activity.quranTS3.setText(String.valueOf(taskPosition + 1));

                    }

                    if (!activity.getSwitcherText(activity.quranTS4).equalsIgnoreCase(String.valueOf(taskPosition + 1))) {
                        activity.quranTS4.setText(String.valueOf(taskPosition + 1));
                    }
                    activity.tafsirListView.setAdapter(new TafsirAdapter(activity, R.layout.row_tafsir_light, result));


                    /* Scroll to the verse requested when the activity was started */

                    try {
                        Log.i("FROM", "surahNo: " + activity.requestedSurahNo);
                        Log.i("FROM", "verseNo: " + activity.requestedVerseNo);
                        // After scrolling, expanding and highlighting, both requested numbers go
                        // back to -1 so later page selections skip this; a missing page fragment
                        // or an index past the list is caught and logged.
                        if (activity.requestedSurahNo != -1 && activity.requestedVerseNo != -1) {
                            String aid = activity.dbHandler.retrieveAID(activity.requestedSurahNo, activity.requestedVerseNo);
                            Log.i("CHECK","aid: "+aid);
                            int pos = activity.findObject(aid);
                            activity.umanoOne.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            activity.isPanelOpened = true;
                            activity.tafsirListView.setSelection(pos);
                            // setSelection jumps to the row at once, and the smooth scroll then
                            // brings it to the top of the list.
                            activity.smoothScrollToPositionFromTop(activity.tafsirListView, pos);
                            activity.tafsirListView.setItemChecked(pos, true);

                            double xScale = ((QuranPageFragment) activity.page).x_scale;
                            double yScale = ((QuranPageFragment) activity.page).y_scale;

                            ((QuranPageFragment) activity.page)
                                    .highlightSelection(activity, aid, xScale, yScale);

                            activity.requestedSurahNo = -1;
                            activity.requestedVerseNo = -1;

                        }
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                        Log.e("ERROR", e.getMessage());
                    }

                    // The playing verse is shown only when it lies on the shown page; get_page is
                    // one-based while pager items are zero-based, so page 12 matches item 11.
                    if (activity.playedVerse != null) {
                        Log.i("CHECK","playedVerse.get_AID: " + activity.playedVerse.get_AID());
                        if (activity.playedVerse.get_page() - 1 == activity.quranPager.getCurrentItem()) {
                            int pos = activity.findObject(activity.playedVerse.get_AID());
                            try {
                                activity.tafsirListView.setSelection(pos);
                                activity.smoothScrollToPositionFromTop(activity.tafsirListView, pos);
                                activity.tafsirListView.setItemChecked(pos, true);

                                double xScale = ((QuranPageFragment) activity.page).x_scale;
                                double yScale = ((QuranPageFragment) activity.page).y_scale;

                                ((QuranPageFragment) activity.page)
                                        .highlightSelection(activity, activity.playedVerse.get_AID(), xScale, yScale);
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (NullPointerException e) {
                    Log.e("ERROR", e.getMessage());
                    e.printStackTrace();
                }
                // The search hit is highlighted on the current fragment and its row checked; if
                // the AID is not in the list the loop ends on the last row, and an empty list
                // leaves pos at 0.
                if (activity.isSearching){
                    QuranPageFragment curPage = (QuranPageFragment) activity.adapter.getRegisteredFragment(activity.quranPager.getCurrentItem());
                    curPage.highlightSelection(activity, activity.searchModel.getaID(), curPage.x_scale, curPage.y_scale);
                    int pos = 0;
                    for (int i = 0; i < activity.tafsirModelList.size(); i++) {
                        pos = i;
                        if (activity.tafsirModelList.get(i).getaID().equalsIgnoreCase(activity.searchModel.getaID())) {
                            break;
                        }
                    }

                    Log.i("POS", "pos: " + pos);
                    activity.tafsirListView.setItemChecked(pos, true);
                    activity.tafsirListView.setSelection(pos);
                    activity.smoothScrollToPositionFromTop(activity.tafsirListView, pos);
                }
                // Cleared after every finished task, so only the first fetch after a search
                // highlights the hit.
                activity.isSearching = false;


                activity.isTaskRunning = false;
            }
        }

    }
    /**
     * Converts dp to pixels rounding half up: 28 dp at density 2.625 is 73.5, and adding 0.5
     * before truncation gives 74 px.
     */
    public int getPx(Context context, int dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets the pager right to left, fills the header and the first tafsir list on the UI thread,
     * then registers the page listener that starts a FetchTafsirTask for each later selection.
     */
    private void setupQuranViewPager() {
        quranPager.setmLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The header's surah name is taken from the launch position before the pager has moved.
        headerObject = dbHandler.getFirstItemInPage(position);

        String needle = headerObject.get_AID();
        String surahName = dbHandler.retrieveSurahName(this,needle);

        quranTS1.setText(surahName);
        quranPager.setAdapter(adapter);


        // langID is read here and used by this load and by every FetchTafsirTask; BM is the
        // default when the preference is unset.
        langID = preferences.getString("key_language", "BM");
        // getCurrentItem is still 0 here, because setCurrentItem is only called further down.
        List<String> idList = dbHandler.retrieveIDsPerPage(quranPager.getCurrentItem());

        tafsirModelList = dbHandler.retrieveTafsirVerses(this,langID,idList);
        tafsirListView.setAdapter(new TafsirAdapter(this, R.layout.row_tafsir_light, tafsirModelList));


        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll collapses the panel so the page is visible while paging.
                umanoOne.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                isAccurate = false;
            }

            @Override
            public void onPageSelected(int position) {
                String value = String.valueOf(position + 1);

                Log.i(TRACKER_TAG, "Quran Page: " + position);


                // Each selection is reported as a one-based page screen view, so item 9 is sent as
                // page 10.
                mTracker.setScreenName("Image~Page " + value);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                adapter.getItem(position).isVisible();

                // Starts a new tafsir task, cancelling a running one; page then refers to the
                // selected fragment, which the adapter may not have registered yet.
                fetchTafsir(quranPager.getCurrentItem());
                page = adapter.getRegisteredFragment(position);
                try {
                    // The previous page's popup is hidden; an unregistered fragment gives a null,
                    // and the exception is ignored.
                    QuranPageFragment fragment1 = (QuranPageFragment) adapter.getRegisteredFragment(lastPage);
                    fragment1.hidePopup();
                }catch (NullPointerException e){

                }
                lastPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        quranPager.addOnPageChangeListener(listener);

        // ViewPager does not report its initial item through onPageSelected, so the post calls it
        // by hand after the setCurrentItem below has run; a launch page can then fetch twice, with
        // fetchTafsir cancelling the first task.
        quranPager.post(() -> {
            listener.onPageSelected(quranPager.getCurrentItem());
            assignSelectedVerse(quranPager.getCurrentItem());
        });

        // Moves to the launch page; with neither extra the pager stays on item 0.
        if (position != -1) {
            quranPager.setCurrentItem(position);
            assignSelectedVerse(position);
        }else if (juzPage != -1){
            quranPager.setCurrentItem(juzPage);
            assignSelectedVerse(juzPage);
        }

    }


    private void assignSelectedVerse(int position) {
    }


    /**
     * Back steps through three levels: pop a fragment, then collapse an open panel, then stop
     * audio, store the one-based page with a formatted time in recents and finish.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
        } else {

        if(isPanelOpened){
            umanoOne.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            isPanelOpened = false;
        }else{
            stopMediaPlayer();
            long date = System.currentTimeMillis();
            // Locale.UK fixes month names and the am/pm marker, so the stored entry does not vary
            // with the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.UK);
            String dateString = sdf.format(date);

                int mPage = quranPager.getCurrentItem() + 1;

                dbHandler.addToRecent(mPage, dateString);

            finish();
            }

        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.pageButton:
                // Same flow as jumpPageDialog but with an English title; GO and the keyboard's Go
                // action both parse the number and move the pager.
                final EditText et = new EditText(QuranActivity.this);
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                et.setImeOptions(EditorInfo.IME_ACTION_GO);

                builder.setView(et);
                builder.setTitle("Jump to Page: ");


                builder.setPositiveButton("GO", (dialog, id) -> {

                    try {
                        // A non-number leaves the previous requestedPage in place, and jumpTo
                        // still runs with it.
                        requestedPage = Integer.parseInt(et.getText().toString());
                    }catch (NumberFormatException e){
                        Log.e("ERROR", e.getMessage());
                    }
                    jumpTo();
                    InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                });

                final AlertDialog dialog1 = builder.create();
                et.setOnEditorActionListener((v1, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_GO) {

                        try {
                            requestedPage = Integer.parseInt(et.getText().toString());
                        }catch (NumberFormatException e){
                            Log.e("ERROR", e.getMessage());
                        }
                        jumpTo();
                        InputMethodManager imm = (InputMethodManager) v1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                        }
                        // The keyboard action, unlike the dialog's button, does not close the
                        // dialog itself, so it is dismissed here.
                        dialog1.dismiss();
                        return true;
                    }
                    return false;
                });

                if (dialog1.getWindow() != null) {
                    // Opens the keyboard together with the dialog so the number can be typed at
                    // once.
                    dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }

                dialog1.show();
                et.requestFocus();
                break;
            case R.id.playButton1:

                // No verse loaded: play the first verse of the shown page when every file for the
                // page is on disk, otherwise start a download unless one is already running.
                if (playedVerse == null) {

                    playedVerse = dbHandler.getFirstItemInPage(quranPager.getCurrentItem());

                    if (isAudioForPageFullyAvailable(quranPager.getCurrentItem())){
                        playAudio(playedVerse.get_AID());

                        if (quranMP != null) {
                            quranMP.setOnCompletionListener(this);
                        }

                        changePlayButton(true);
                    }else{

                        if (ISDOWNLOADSERVICERUNNING) {
                            MultiText.showToast(this, MultiText.getString(this, R.string.download_running));
                        }else{
                            Log.d("FRAGMENT", "isAudioForPageFullyAvailable returns FALSE");
                            // Starts the download directly, without the confirmation dialog used
                            // in the branch below.
                            downloadAudioFiles(playedVerse.get_AID());
                        }
                    }

                } else {

                    // A verse is loaded and the player exists, so the press toggles pause; on
                    // resume, a tapped tafsir row (isTrackChanged) restarts playback from
                    // playedVerse, otherwise the paused track continues.
                    if (quranMP != null){
                        if (quranMP.isPlaying()){
                            quranMP.pause();
                            changePlayButton(false);
                        }else{



                            if (isTrackChanged) {
                                playAudio(playedVerse.get_AID());
                            }else {
                                quranMP.start();
                            }

                            isTrackChanged = false;
                            changePlayButton(true);


                        }
                    }else{


                        // The player has been released while playedVerse stayed set, e.g. by
                        // onPause, so it plays again from that verse or asks before downloading.
                        if (isAudioForPageFullyAvailable(quranPager.getCurrentItem())){
                            playAudio(playedVerse.get_AID());

                            if (quranMP != null) {
                                quranMP.setOnCompletionListener(this);
                            }

                            changePlayButton(true);
                        }else{

                            if (ISDOWNLOADSERVICERUNNING) {
                                MultiText.showToast(this, MultiText.getString(this, R.string.download_running));
                            }else{
                                Log.d("ACTIVITY", "isAudioForPageFullyAvailable returns FALSE");
                                boolean downloadAllowed = downloadPermissionAllowed();

                                if (downloadAllowed) {
                                    Log.d("PERMIT", "downloadPermission allowed");
                                    downloadAudioFiles(playedVerse.get_AID());
                                }
                            }

                        }

                    }

                }
                break;

            case R.id.stopDownloadBt:

                if (ISDOWNLOADSERVICERUNNING){
                    stopDownloadService();
                }

                break;

            case R.id.nexBt:
                playNextPrev(true);
                break;
            case R.id.prevBt:
                playNextPrev(false);
                break;
        }
    }


    /**
     * Ends a running download by killing the app process whose name ends in ":service". It then
     * cancels notifications 1 and 2, posts notification 3 with the stop message, clears the shared
     * flag and hides the bar.
     */
    private void stopDownloadService() {

        MultiText.showToast(this, MultiText.getString(this, R.string.download_stop));

        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = null;
        if (am != null) {
            pids = am.getRunningAppProcesses();
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = null;

        if (pids != null) {
            it = pids.iterator();
        }
        if (it != null) {
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = it.next();
                // Only the first process with that name is killed.
                if (info.processName.equals(getPackageName() + ":service")) {
                    android.os.Process.killProcess(info.pid);
                    break;
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1);
            notificationManager.cancel(2);
        }

        // From API 26 a notification needs an existing channel, so channel 303 is created first;
        // creating it again with the same ID only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "303";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this,"303");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(MultiText.getString(this, R.string.download_stop));

        if (notificationManager != null) {
            notificationManager.notify(3, builder.build());
        }
        // Cleared here so the menu and play presses stop treating a download as running.
        ISDOWNLOADSERVICERUNNING = false;
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * requestedPage is one-based, so 10 moves to item 9; ViewPager clamps out-of-range items, so
     * the initial value 0 lands on item 0.
     */
    public void jumpTo() {
        quranPager.setCurrentItem(requestedPage - 1);
        assignSelectedVerse(requestedPage - 1);
    }


    /**
     * Localized form of the page button's dialog, opened from the menu; it reuses the shared
     * builder, so its view, title and GO action replace whatever the last dialog set.
     */
    public void jumpPageDialog() {
        String text = MultiText.getString(this, R.string.dialog_jump_page_title);

        final EditText et = new EditText(QuranActivity.this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setImeOptions(EditorInfo.IME_ACTION_GO);

        builder.setView(et);
        builder.setTitle(text);

        builder.setPositiveButton("GO", (dialog, id) -> {

            try {
                requestedPage = Integer.parseInt(et.getText().toString());
            }catch (NumberFormatException e){
                Log.e("ERROR", e.getMessage());
            }
            jumpTo();
            InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        });

        final AlertDialog dialog = builder.create();
        et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {

                try {
                    requestedPage = Integer.parseInt(et.getText().toString());
                }catch (NumberFormatException e){
                    Log.e("ERROR", e.getMessage());
                    e.printStackTrace();
                }
                jumpTo();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                dialog.dismiss();
                return true;
            }
            return false;
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        et.requestFocus();

    }

    /**
     * Two linked spinners: picking a surah loads its verse numbers into the verse spinner, and
     * picking a verse resolves verseID through the database; Go looks up that verse's page and
     * moves the pager there.
     */
    public void jumpVerseDialog() {
        String text = MultiText.getString(this, R.string.dialog_jump_verse_title);


        ViewGroup viewGroup = findViewById(R.id.container);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_verse, viewGroup, false);

        Spinner surahSp = dialogView.findViewById(R.id.surahSp);
        Spinner verseSp = dialogView.findViewById(R.id.verseSp);

        List<SurahModel> surahModels = dbHandler.retrieveAllSurah(this);
        String[] surahNames = new String[surahModels.size()];

        // Position i in this array is later read as surah number i + 1.
        for (int i = 0; i < surahNames.length; i++) {
            surahNames[i] = surahModels.get(i).getSurahName();
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, surahNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        surahSp.setAdapter(spinnerAdapter);

        surahSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                int surahNo = position + 1;
                int verseCount = dbHandler.retrieveVersesCountFromSurah(surahNo);
                // Verse labels run from "1" to the count, e.g. "1" to "7" for a count of 7, so
                // position p means verse p + 1.
                String[] verseIDs = new String[verseCount];

                for (int j = 0; j < verseIDs.length; j++) {
                    QuranActivity.this.surahNo = surahNo;
                    verseIDs[j] = String.valueOf(j + 1);
                }

                ArrayAdapter<String> verseAdapter = new ArrayAdapter<>(QuranActivity.this, R.layout.spinner_item, verseIDs);
                verseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                verseSp.setAdapter(verseAdapter);
                verseSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        verseNo = position + 1;

                        verseID = dbHandler.retrieveAID(QuranActivity.this.surahNo, verseNo);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Uses verseID as the verse spinner last set it; the page found is one-based.
        builder.setPositiveButton("Go", (dialogInterface, i) -> {
            int page = dbHandler.retrievePageNo(verseID);
            quranPager.setCurrentItem(page - 1);
        });

        builder.setView(dialogView);
        builder.setTitle(text);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

    }

    /**
     * The result returns to onActivityResult under SEARCH_CODE.
     */
    public void startSearchActivity() {
        Intent intent = new Intent(this, SearchTestActivity.class);
        startActivityForResult(intent, SEARCH_CODE);
    }
    /**
     * Request code for the search screen, kept apart from code 1, which carries a surah and verse.
     */
    private final int SEARCH_CODE = 468;

    /**
     * Receivers are off while another activity is on top, so the bar is first resynced from the
     * static flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ISDOWNLOADSERVICERUNNING){
            downloadProgressBar.setVisibility(View.VISIBLE);
        }else{
            downloadProgressBar.setVisibility(View.GONE);
        }

        // Code 1 returns SURAH and VERSE, both defaulting to 1; the move is posted so it runs
        // after this callback returns.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                int surahNo = data.getIntExtra("SURAH", 1);
                int verseNo = data.getIntExtra("VERSE", 1);

                int pageNo = dbHandler.retrievePageNo(surahNo, verseNo);
                Log.d("ACT", "pageNo: " + pageNo);


                new Handler().post(() -> {
                    quranPager.setCurrentItem(pageNo - 1);
                    assignSelectedVerse(pageNo - 1);
                    initialVerseID = dbHandler.retrieveAID(surahNo, verseNo);
                });
            }
        } else if (requestCode == SEARCH_CODE) {
            if (resultCode == RESULT_OK) {
                // Stores the hit for the tafsir task, which highlights it and clears isSearching.
                searchModel = (SearchModel) data.getSerializableExtra("result");
                isSearching = true;

                // A hit on the page shown selects no page, so nothing else would fetch and highlight
                if (quranPager.getCurrentItem() == searchModel.getPage() - 1)
                    fetchTafsir(quranPager.getCurrentItem());
                // Moving to a different page fires onPageSelected, whose tafsir task then
                // highlights the hit.
                quranPager.setCurrentItem(searchModel.getPage() - 1);
            }
        }
    }


    /* Scroll to the given verse in the tafsir list and open the panel **/
    public void showTafsir(String aid) {
        tafsirListView.requestFocus();
        tafsirListView.setItemChecked(findObject(aid), true);
        tafsirListView.setSelection(findObject(aid));
        // Expanding the panel makes the checked row visible; isPanelOpened is set by hand as well
        // so back collapses it.
        umanoOne.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        isPanelOpened = true;
    }

    /**
     * Case-insensitive linear search; a missing AID returns tafsirModelList.size(), one past the
     * last row, e.g. 12 for a 12-row list.
     */
    private int findObject(String aid) {
        int i;
        for (i = 0; i < tafsirModelList.size(); i++) {
            if (tafsirModelList.get(i).getaID().equalsIgnoreCase(aid)) {
                return i;
            }
        }
        return i;
    }


    /**
     * Records the verse to play once downloaded, overwriting playedVerse's AID, so playedVerse
     * must already be set; a surah index of -1 from the database returns without downloading.
     */
    public void downloadAudioFiles(String idToPlay) {

        initialVerseID = idToPlay;
        playedVerse.set_AID(initialVerseID);
        int surahNo = dbHandler.retrieveSurahIndex(idToPlay);

        if (surahNo == -1){
            return;
        }

        resumeDownload(idToPlay,surahNo);
    }


    /**
     * MEDIA STUFF
     **/

    public void stopMediaPlayer() {
        // Resets the play button and disables next/prev, then stops and releases the shared player
        // and sets it to null, so the seek poll and later presses see no player;
        // IllegalStateException from a player in a bad state is logged.
        try {
            changePlayButton(false);
            enableAudioControl(false);

            if (quranMP != null) {

                if (quranMP.isPlaying()) {
                    quranMP.stop();
                    Log.d("QURANACTIVITY", "Stopping MediaPlayer");
                }
                quranMP.release();
                quranMP = null;
            }
        }catch (IllegalStateException e){
            Log.d("EXCEPT", e.getMessage());
        }

    }

    /**
     * Plays a verse file: the ID comes from the file name, next and previous are set from page
     * boundaries, the player prepares synchronously and the seek bar range is set from the
     * duration. The highlight and tafsir row follow playedVerse, not the file name, so callers set
     * playedVerse first.
     */
    public void playAudio(File file) {
        stopMediaPlayer();
        changePlayButton(true);
        playButton1.setEnabled(true);
        playButton1.setClickable(true);

        // file name without the ".mp3" extension
        String name = file.getName();
        String aid = name.substring(0,name.length() - 4);
        Log.i("CHECK","aID: "+aid);

        checkNextVerse(aid);
        checkPrevVerse(aid);

        Log.d("FRAGMENT", "QuranPageFragment file.getPath()" + file.getPath());
        // The stop button takes the qari spinner's place while a verse is loaded.
        hideQariSpinner();
        try {
            quranMP = new MediaPlayer();
            quranMP.setDataSource(file.getPath());
            // prepare blocks until the file is ready; an IOException is printed and the player is
            // left unstarted.
            quranMP.prepare();
            quranMP.start();
            quranSeekBar.setMax(quranMP.getDuration());
            quranMP.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }


        int position = quranPager.getCurrentItem();

        QuranPageFragment fragment = (QuranPageFragment) adapter.getRegisteredFragment(position);
        double xScale = fragment.x_scale;
        double yScale = fragment.y_scale;
        fragment.highlightSelection(this, playedVerse.get_AID(), xScale, yScale);

        selectTafsir(playedVerse.get_AID());
    }


    /**
     * Plays a verse already on disk by AID through resumePlayback, which may instead request
     * storage permission and play later from onRequestPermissionsResult.
     */
    public void playAudio(String _aID) {
        Log.i("CHECK","playAudio _aID: "+_aID);
        stopMediaPlayer();
        changePlayButton(true);
        playButton1.setEnabled(true);
        playButton1.setClickable(true);


        checkNextVerse(_aID);
        checkPrevVerse(_aID);

        resumePlayback(_aID);

        hideQariSpinner();

        selectTafsir(_aID);

        int position = quranPager.getCurrentItem();

        QuranPageFragment fragment = (QuranPageFragment) adapter.getRegisteredFragment(position);
        double xScale = fragment.x_scale;
        double yScale = fragment.y_scale;
        fragment.highlightSelection(this, playedVerse.get_AID(), xScale, yScale);

        selectTafsir(playedVerse.get_AID());

    }


    /**
     * Each finished verse advances to the next, which ends playback by itself at the end of the
     * page, the surah or the verses.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        changePlayButton(false);
        playNextPrev(true);
    }

    /**
     * Moves to the adjacent verse by numeric ID: "q_255" becomes "q_256" for next or "q_254" for
     * previous. No row in the database ends playback, and a verse in another surah ends it with
     * the end-of-surah toast. A verse on a later page ends it with end-of-page; otherwise it
     * becomes playedVerse, is highlighted if on the shown page, and its file is played.
     */
    public void playNextPrev(boolean isNext) {
        int adjacentID;

        int valueID;
        if (isNext) {
            valueID = Integer.parseInt(playedVerse.get_AID().substring(2));
            adjacentID = valueID + 1;
        } else {
            valueID = Integer.parseInt(playedVerse.get_AID().substring(2));
            adjacentID = valueID - 1;
        }

        System.out.println("Previous value: " + adjacentID);
        String adjacentAID = "q_" + adjacentID;
        System.out.println("After: " + adjacentAID);


        List<QuranModel> value = dbHandler.retrieveLines(adjacentAID);


        if (value.size() > 0) {

            QuranModel nexOrPrevVerse = value.get(0);

            if (nexOrPrevVerse.get_surahId() == playedVerse.get_surahId()) {

                if (nexOrPrevVerse.get_page() > playedVerse.get_page()) {
                    Log.i("CHECK", "nexOrPrevVerse.getPage: "+nexOrPrevVerse.get_page());
                    Log.i("CHECK", "playedVerse.getPage: "+playedVerse.get_page());
                    changePlayButton(false);
                    stopMediaPlayer();
                    showQariSpinner();
                    playedVerse = null;
                    MultiText.showToast(this,MultiText.getString(this, R.string.end_of_page));
                    clearTafsirSelection();
                } else {
                    playedVerse = value.get(0);

                    /** Display selection **/
                    if ((playedVerse.get_page() - 1) == quranPager.getCurrentItem()) {
                        int pos = findObject(playedVerse.get_AID());
                        try {
                            tafsirListView.setSelection(pos);
                            smoothScrollToPositionFromTop(tafsirListView, pos);
                            tafsirListView.setItemChecked(pos, true);

                            QuranPageFragment fragment = (QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem());
                            double xScale = fragment.x_scale;
                            double yScale = fragment.y_scale;
                            fragment.highlightSelection(this, playedVerse.get_AID(), xScale, yScale);

                        }catch (NullPointerException e){
                            Log.e("ERROR",e.getMessage());
                            e.printStackTrace();
                        }

                    }
                    changePlayButton(true);

                    String filename = playedVerse.get_AID() + ".mp3";

                    String surahNo = String.valueOf(dbHandler.retrieveSurahIndex(playedVerse.get_AID()));

                    // Surah numbers are zero-padded to three digits for the directory name: 7
                    // becomes "007", 45 becomes "045", 112 stays "112".
                    if (surahNo.length() < 3) {
                        if (surahNo.length() < 2) {
                            surahNo = "00" + surahNo;
                        } else {
                            surahNo = "0" + surahNo;
                        }
                    }

                    // The path is the qari's directory for that surah, then the verse AID with
                    // ".mp3".
                    String path = DirectoryFilePath.createOrGetDirectory(this.getClass().getSimpleName(), qariID, surahNo) + File.separator + filename;

                    File file1 = new File(path);
                    Log.d("ACTIVITY", this.getClass().getSimpleName() + " QuranActivity file1.getPath(): " + file1.getPath());
                    playAudio(file1);
                }

            } else {
                changePlayButton(false);
                stopMediaPlayer();
                showQariSpinner();
                playedVerse = null;
                MultiText.showToast(this,MultiText.getString(this, R.string.end_of_surah));
            }

        } else {
            changePlayButton(false);
            stopMediaPlayer();
            showQariSpinner();
            playedVerse = null;
            MultiText.showToast(this,MultiText.getString(this, R.string.end_of_quran));
            clearTafsirSelection();
        }

    }

    /**
     * Checks that an .mp3 exists under the selected qari's directory for every verse ID on the
     * page, skipping IDs that start with "s", and returns false at the first missing file; a page
     * with no remaining IDs counts as available.
     */
    public boolean isAudioForPageFullyAvailable(int requestedPage) {

        List<String> idList = dbHandler.retrieveIDsPerPage(requestedPage);

        Iterator<String> itr = idList.iterator();
        while (itr.hasNext()){

            String x = itr.next();

            if (x.startsWith("s")){
                itr.remove();
            }
        }

        int verseCountExpected = idList.size();
        int fileFoundCount = 0;

        for (int i = 0; i < verseCountExpected; i++) {

            String surahNo = String.valueOf(dbHandler.retrieveSurahIndex(idList.get(i)));

            if (surahNo.length() < 3) {
                if (surahNo.length() < 2) {
                    surahNo = "00" + surahNo;
                } else {
                    surahNo = "0" + surahNo;
                }
            }

            String path = DirectoryFilePath.createOrGetDirectory(this.getClass().getSimpleName(), qariID, surahNo) + File.separator + idList.get(i) + ".mp3";
            Log.d("ACTIVITY",this.getClass().getSimpleName()+" filepath2: " + path);
            File file = new File(path);
            if (file.exists()) {
                fileFoundCount += 1;
            } else {
                return false;
            }

        }
        Log.d("ACTIVITY", this.getClass().getSimpleName()+" isAudioForPageFullyAvailable counter=" + fileFoundCount);

        return (fileFoundCount == verseCountExpected);
    }

    /**
     * Asks whether to download the surah of playedVerse; Yes starts downloadAudioFiles and No
     * clears downloadStatus. The dialog does not block, so the value returned is downloadStatus as
     * it stands when the dialog opens, not the answer.
     */
    public boolean downloadPermissionAllowed() {
        AlertDialog.Builder builder;
        if (VersionCheck.isLollipopOrAbove()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setCancelable(true);

        String surah = dbHandler.retrieveSurahName(this,playedVerse.get_AID());

        String dialogTitle = MultiText.getString(this, R.string.download_permission_title) + " " + surah;
        String dialogMessage = MultiText.getString(this, R.string.download_permission_message);

        builder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> downloadAudioFiles(playedVerse.get_AID()))
                .setNegativeButton(android.R.string.no, (dialog, which) -> downloadStatus = false)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();

        return downloadStatus;
    }


    /**
     * Requests write access to external storage only when it is not granted; if the system wants a
     * rationale, a dialog explains first and its OK button makes the request.
     */
    protected void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Log.i(TAG, "Permission to record denied");

            // Permission is not granted; explain first if the system asks for it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Permission to access the SD-CARD is required for this app to download audio.")
                        .setTitle("Permission required");

                builder.setPositiveButton("OK", (dialog, id) -> {
                    Log.i(TAG, "Clicked");
                    makeRequest();
                });

                AlertDialog dialog = builder.create();
                dialog.show();


            } else {
                // No explanation needed, we can request the permission.

                makeRequest();
            }
        }
    }

    protected void makeRequest() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }

    /**
     * Stores the outcome under key_writeExt; on a grant, isForDownload, set by whichever path
     * asked, decides whether to resume the download for playedVerse's page or play that verse.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    preferences.edit().putBoolean("key_writeExt", false).apply();

                    Log.i(TAG, "Permission has been denied by user");
                    MultiText.showToast(this, MultiText.getString(this, R.string.permission_denied));

                } else {
                    preferences.edit().putBoolean("key_writeExt", true).apply();

                    Log.i(TAG, "Permission has been granted by user");
                    if (isForDownload) {
                        Log.d("ACTIVITY", "isForDownload is TRUE");
                        int surahNo = dbHandler.retrieveSurahIndex(playedVerse.get_AID());
                        resumeDownload(playedVerse.get_AID(), surahNo);
                    } else {
                        Log.d("ACTIVITY", "isForDownload is FALSE");
                        playAudio(playedVerse.get_AID());
                    }
                }
            }
        }
    }

    /**
     * Tapping a row highlights that verse on the page; when a player exists the row's verse
     * becomes playedVerse. isTrackChanged is set either way, so the next play press starts the
     * track fresh. retrieveLines must return at least one row for the tapped AID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TafsirModel model = (TafsirModel) parent.getAdapter().getItem(position);


        QuranPageFragment fragment = (QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem());
        double xScale = fragment.x_scale;
        double yScale = fragment.y_scale;
        fragment.highlightSelection(this, model.getaID(), xScale, yScale);

        if (quranMP != null) // a paused verse: play resumes with the tapped one
            playedVerse = dbHandler.retrieveLines(model.getaID()).get(0);
        isTrackChanged = true;


    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps an adapter position to a visible child: first visible 10 and position 13 give child 3;
     * positions outside the visible range return null.
     */
    public static View getChildAtPosition(final StickyListHeadersListView listView,
                                          final int position) {

        final int firstPos = listView.getFirstVisiblePosition();
        final int wantedChild = position - firstPos;

        if (wantedChild < 0 || wantedChild >= listView.getChildCount()) {
            return null;
        }

        return listView.getChildAt(wantedChild);
    }

    /**
     * Smooth-scrolls the row to the top and, once the list is idle, calls setSelection so the row
     * ends exactly there even if the animated scroll stopped short. The scroll listener replaces
     * any other on the list and removes itself after one use.
     */
    public static void smoothScrollToPositionFromTop(final StickyListHeadersListView listView, final int position) {
        final View child = getChildAtPosition(listView, position);

        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !listView.canScrollVertically(1)))) {
            return;
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling settles, select the target row directly
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    new Handler().post(() -> view.setSelection(position));
                }
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Posted, so the scroll starts after the UI work now in progress, such as a just-set
        // selection, has been handled.
        new Handler().post(() -> listView.smoothScrollToPositionFromTop(position, 0));
    }

    /**
     * From API 23 the file is played only with storage permission granted; without it
     * isForDownload is cleared so the grant callback plays rather than downloads. Below API 23
     * MediaPlayer.create prepares the file itself and returns null when it cannot, which is
     * logged.
     */
    private void resumePlayback(String _aID) {

        String surahNo = String.valueOf(dbHandler.retrieveSurahIndex(_aID));

        if (surahNo.length() < 3) {
            if (surahNo.length() < 2) {
                surahNo = "00" + surahNo;
            } else {
                surahNo = "0" + surahNo;
            }
        }

        //"Android 6.0 (API Level 23)"
        if (VersionCheck.isMarshmallowOrAbove()) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                String path = DirectoryFilePath.createOrGetDirectory(this.getClass().getSimpleName(), qariID, surahNo) + File.separator + _aID + ".mp3";

                try {
                    quranMP = new MediaPlayer();
                    quranMP.setDataSource(path);
                    quranMP.prepare();
                    quranMP.start();
                    quranSeekBar.setMax(quranMP.getDuration());
                    quranMP.setOnCompletionListener(this);
                } catch (IOException e){
                    e.printStackTrace();
                }

                quranSeekBar.setMax(quranMP.getDuration());
                quranMP.setOnCompletionListener(this);

            } else {
                isForDownload = false;
                checkWritePermission();
            }
        } else {

            quranMP = MediaPlayer.create(this, Uri.parse(DirectoryFilePath.createOrGetDirectory(this.getClass().getSimpleName(), qariID, surahNo) + File.separator + _aID + ".mp3"));

            if (quranMP == null) {
                Log.d("ACTIVITY",this.getClass().getSimpleName()+" quranMP is null");
            } else {
                Log.d("ACTIVITY",this.getClass().getSimpleName()+" quranMP is NOT null");
                quranMP.start();
                quranSeekBar.setMax(quranMP.getDuration());
                quranMP.setOnCompletionListener(this);
                changePlayButton(true);
            }
        }
    }

    /**
     * Starts DownloadService for the shown page with the qari picked in the spinner, the page
     * index and the verse to play afterwards, dropping IDs that start with "s" as
     * isAudioForPageFullyAvailable does. From API 23 storage permission must be granted first,
     * otherwise isForDownload is set so the grant callback comes back here.
     */
    private void resumeDownload(String _aID, int surahNo) {
        List<String> versesURLlist = new ArrayList<>();

        // The qari comes from the spinner's current position, not from qariID.
        String selectedQariID = getResources().getStringArray(R.array.qari_id_array)[quranSp.getSelectedItemPosition()];

        List<Integer> surahNoList = new ArrayList<>();
        List<String> verseIDs = dbHandler.retrieveIDsPerPage(quranPager.getCurrentItem());

        Log.i("QARI", "qariID: " + selectedQariID);
        Log.i("QARI", "pre-Iterator verseIDs.size(): " + verseIDs.size());

        Iterator<String> itr = verseIDs.iterator();
        while (itr.hasNext()){
            String x = itr.next();
            if (x.startsWith("s")){
                itr.remove();
            }
        }

        Log.i("QARI", "post-Iterator verseIDs.size(): " + verseIDs.size());
        for (int i = 0; i < verseIDs.size(); i++) {
            surahNoList.add(dbHandler.retrieveSurahIndex(verseIDs.get(i)));
        }

        Log.i("QARI", "surahNoList.size(): " + surahNoList.size());

        for (int i = 0; i < verseIDs.size(); i++) {
            versesURLlist.add("http://media.example/filesmedia/" + selectedQariID + "/" + surahNo + "/" + verseIDs.get(i) + ".mp3");
            Log.d("ACTIVITY",this.getClass().getSimpleName()+" versesURLlist[position]:" + versesURLlist.get(i));
        }

        boolean isWriteExtGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (VersionCheck.isMarshmallowOrAbove()) {
            if (isWriteExtGranted) {
                Log.d("ACTIVITY", this.getClass().getSimpleName()+ "isWriteExtGranted is TRUE");
                downloadProgressBar.setVisibility(View.VISIBLE);
                dragView2.setMinimumWidth(getPx(QuranActivity.this,28));
                umanoOne.setPanelHeight(getPx(QuranActivity.this,28));
                umanoOne.invalidate();

                Intent i = new Intent(QuranActivity.this, DownloadService.class);
                i.putExtra("ACTIVITY", 1);
                i.putExtra("QARI", selectedQariID);
                i.putExtra("PAGE", quranPager.getCurrentItem());
                i.putExtra("AID", _aID);
                // The shared flag is set before the service starts, so other screens and presses
                // see the download as running.
                ISDOWNLOADSERVICERUNNING = true;
                startService(i);
            } else {
                Log.d("ACTIVITY", this.getClass().getSimpleName()+"isWriteExtGranted is FALSE");
                isForDownload = true;
                checkWritePermission();

            }
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            dragView2.setMinimumWidth(getPx(QuranActivity.this,28));
            umanoOne.setPanelHeight(getPx(QuranActivity.this,28));
            umanoOne.invalidate();

            Intent i = new Intent(QuranActivity.this, DownloadService.class);
            i.putExtra("ACTIVITY", 1);
            i.putExtra("QARI", selectedQariID);
            i.putExtra("PAGE", quranPager.getCurrentItem());
            i.putExtra("AID", _aID);
            ISDOWNLOADSERVICERUNNING = true;
            startService(i);
        }
    }

    /**
     * Opens MuqaddimahActivity with SURAH set to the given number and ACT set to true.
     */
    public void showIntroDialog(int surahNo){

        Bundle bundle = new Bundle();
        bundle.putInt("SURAH", surahNo);
        bundle.putBoolean("ACT", true);
        Intent intent = new Intent(this, MuqaddimahActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }




    /**
     * Stops playback when a call rings; attached in onResume and detached in onPause and onStop.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stopMediaPlayer();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles a finished download: the shared flag is cleared first, then the AID and QARI extras
     * are checked. On success, if the pager still shows the downloaded page, the verse is played
     * from its file; success also brings a toast and hides the bar, while a failure only shows a
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ISDOWNLOADSERVICERUNNING = false;

            Log.d("ACTIVITY", "QuranActivity BroadcastReceiver receiver");
            Bundle b = intent.getExtras();
            int mResult = intent.getIntExtra("result", RESULT_CANCELED);
            int mPage = 0;

            if (b != null) {
                String aid = b.getString("AID", "q_1");
                String qari = b.getString("QARI");
                // An AID holding a path separator differs from its own File name and is ignored,
                // as is a QARI not in qari_id_array, so neither reaches the file path built below.
                if (aid == null || !aid.equals(new File(aid).getName()) || !isKnownQari(qari)) {
                    Log.d("ACTIVITY", "QuranActivity receiver ignored unknown AID/QARI");
                    return;
                }
                initialVerseID = aid;
                qariID = qari;
                // PAGE is compared with the pager's current item; without extras mPage stays 0 and
                // the earlier initialVerseID is used.
                mPage = b.getInt("PAGE");
            }
            String surahNo = String.valueOf(dbHandler.retrieveSurahIndex(initialVerseID));

            if (surahNo.length() < 3) {
                if (surahNo.length() < 2) {
                    surahNo = "00" + surahNo;
                } else {
                    surahNo = "0" + surahNo;
                }
            }

            if (mResult == RESULT_OK) {

                if (mPage == quranPager.getCurrentItem()) {
                    String path = DirectoryFilePath.createOrGetDirectory(QuranActivity.this.getClass().getSimpleName(), qariID, surahNo) + File.separator + initialVerseID + ".mp3";
                    Log.d("ACTIVITY", QuranActivity.this.getClass().getSimpleName() + " receiver path:" + path);

                    playAudio(new File(path));

                    dragView2.setMinimumWidth(getPx(QuranActivity.this, 28));
                    umanoOne.setPanelHeight(getPx(QuranActivity.this, 28));
                    umanoOne.invalidate();

                }

                String text = MultiText.getString(QuranActivity.this, R.string.download_complete);

                MultiText.showToast(QuranActivity.this, text);

                downloadProgressBar.setVisibility(View.GONE);
            } else {
                MultiText.showToast(QuranActivity.this, "Playback cancelled");
                Log.d("ACTIVITY", "Can't play for some reason");

            }
        }

    };


    /**
     * A null ID, or any ID not in qari_id_array, is rejected.
     */
    private boolean isKnownQari(String id) {
        return id != null && Arrays.asList(getResources().getStringArray(R.array.qari_id_array)).contains(id);
    }


    /**
     * Resets the seek bar and replaces any running tafsir task with one for the given page;
     * cancel(true) may interrupt the old task's database work, and a cancelled task does not apply
     * its results.
     */
    private void fetchTafsir(int position){
        quranSeekBar.setProgress(0);

        if (isTaskRunning && task != null) {
            task.cancel(true);
        }
            task = new FetchTafsirTask(this, position);
            task.execute(position);

    }


    /**
     * Returns the text of the switcher's current view, so callers can compare before calling
     * setText.
     */
    private String getSwitcherText(TextSwitcher switcher) {
        TextView textView = (TextView) switcher.getCurrentView();
        if (textView.getText().toString().length() > 0) {
            return textView.getText().toString();
        }

        return "";
    }

    /**
     * Returns true once: the first call stores TIPS8 in this activity's own preferences, and every
     * later call returns false.
     */
    private boolean isFirstTime()
    {
        boolean ranBefore;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        ranBefore = preferences.getBoolean("TIPS8", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("TIPS8", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * Shows the swipe tip dialog with an animated image; dismissing it marks the context-menu tip
     * as seen and starts the tip sequence. langID is loaded here because this runs from onCreate
     * before setupQuranViewPager reads it, and both tip methods lowercase it.
     */
    private void showTutorial(){
        langID = preferences.getString("key_language", "BM");

        ViewGroup view = findViewById(R.id.container);

        AlertDialog.Builder customdBuilder = new AlertDialog.Builder(this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_tips, view, false);

        customdBuilder.setView(dialogLayout);

        ImageView myImage = dialogLayout.findViewById(R.id.dialogIV);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        Glide.with(this)
                .load(R.drawable.test_gif_2)
                .apply(options)
                .into(myImage);

        langID = langID.toLowerCase();

        TextView tv = dialogLayout.findViewById(R.id.dialogTV);
        tv.setText(MultiText.getString(this,R.string.guide_swipe));

        String buttonText = MultiText.getString(this, R.string.action_got_it);

        Button button = dialogLayout.findViewById(R.id.dialogBt);
        button.setText(buttonText);

        AlertDialog dialog = customdBuilder.create();
        dialog.setOnDismissListener(dialogInterface -> {
            isFirstTimeContextMenu();
            Log.i("TEST", "dialog onDismissListener called");
            showContextMenuTips();

        });

        button.setOnClickListener(v -> dialog.dismiss());

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the custom tips layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    /**
     * Opposite sense to isFirstTime: the first call stores TIPSCONTEXT and returns false, and
     * later calls return true.
     */
    public boolean isFirstTimeContextMenu(){
        boolean tipsBefore;

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        tipsBefore = preferences.getBoolean("TIPSCONTEXT", false);
        if (!tipsBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("TIPSCONTEXT", true);
            editor.apply();
        }


        if (tipsBefore) {
            Log.i("FIRST" , "ranBefore : TRUE");
        }else{
            Log.i("FIRST" , "ranBefore : FALSE");
        }

        return tipsBefore;
    }


    /**
     * Removes the tips runnable if it is still pending; onDestroy and the end of the drag panel
     * tip call this.
     */
    public void stopHandler() {
        handler.removeCallbacks(tipsRunnable);
    }

    /**
     * Posts the tips runnable to run once after 2500 ms.
     */
    public void startHandler() {
        long TIPS_DELAY= 2500;
        handler.postDelayed(tipsRunnable, TIPS_DELAY);
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }


    /**
     * Highlights quranCV with the verse menu tip in a style named after the language, so langID
     * "bm" gives CustomShowcaseThemeBm; getIdentifier returns 0 when no such style exists. Once
     * this tip is hidden, the drag panel tip follows.
     */
    private void showContextMenuTips() {

        this.langID = this.langID.toLowerCase();


        String text = MultiText.getString(this, R.string.action_versemenu);
        String text2 = MultiText.getString(this, R.string.guide_hold);

        char id_lang_first_letters = this.langID.toUpperCase().charAt(0);

        String id_lang = id_lang_first_letters + this.langID.substring(1,this.langID.length());

        int id = getResources().getIdentifier("CustomShowcaseTheme" + id_lang, "style", getPackageName());


        new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(quranCV))
                .setContentTitle(text)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        showDragPanelTips();
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                })
                .setContentText(text2)
                .setStyle(id)
                .hideOnTouchOutside()
                .build()
                .show();

    }


    /**
     * Builds the second tip on dragView2 with the same language style; when it is hidden, any
     * pending tips runnable is cancelled through stopHandler.
     */
    private void showDragPanelTips() {

        this.langID = this.langID.toLowerCase();

        String text = MultiText.getString(this, R.string.action_dragpanel);
        String text2 = MultiText.getString(this, R.string.guide_drag);

        char id_lang_first_letters = this.langID.toUpperCase().charAt(0);

        String id_lang = id_lang_first_letters + this.langID.substring(1,this.langID.length());

        int id = getResources().getIdentifier("CustomShowcaseTheme" + id_lang, "style", getPackageName());

        Log.i("LANG", "id_lang: " + id_lang);

        new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(dragView2))
                .setContentTitle(text)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        Log.i("TIPS", "Dismissed");
                        stopHandler();
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                })
                .setContentText(text2)
                .setStyle(id)
                .hideOnTouchOutside()
                .build();
    }


    /**
     * Returns the bar to idle: stops and releases the player, clears the page highlight by passing
     * a null AID, and puts the qari spinner back in place of the stop button.
     */
    private void showQariSpinner() {
        stopMediaPlayer();

        if (adapter.getRegisteredFragment(quranPager.getCurrentItem()) != null) {
            ((QuranPageFragment) adapter.getRegisteredFragment(quranPager.getCurrentItem())).highlightSelection(this, null, 0.0, 0.0);
        }
        quranSp.setVisibility(View.VISIBLE);
        stopBt.setVisibility(View.GONE);
    }

    /**
     * During playback the stop button replaces the qari spinner.
     */
    private void hideQariSpinner() {
        quranSp.setVisibility(View.GONE);
        stopBt.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles both buttons together, whereas checkNextVerse and checkPrevVerse set them one at a
     * time.
     */
    private void enableAudioControl(boolean enabled) {
        if (enabled) {
            prevBt.setEnabled(true);
            prevBt.setClickable(true);
            nextBt.setEnabled(true);
            nextBt.setClickable(true);
        } else {
            prevBt.setEnabled(false);
            prevBt.setClickable(false);
            nextBt.setEnabled(false);
            nextBt.setClickable(false);
        }
    }


    /**
     * Pause icon while playing and play icon otherwise, each in a night or day variant.
     */
    private void changePlayButton(boolean playing) {
        if (playing) {
            if (isInNightMode) {
                playButton1.setImageResource(R.drawable.ic_pause_white_vector);
            }else {
                playButton1.setImageResource(R.drawable.ic_pause_primary_vector);
            }
        } else {
            if (isInNightMode) {
                playButton1.setImageResource(R.drawable.play_dark_source);
            }else{
                playButton1.setImageResource(R.drawable.play_primary_source);
            }
        }
    }


    /**
     * Disables next when the following ID is above 6236 or lies on a later page, so next never
     * leaves the shown page: with "q_10" on page 2 and "q_11" on page 3, next is turned off.
     */
    private void checkNextVerse(String _aID) {
        int valueID = Integer.parseInt(_aID.substring(2)) + 1;
        Log.i("CHECK", "checkNextVerse valueID: " + valueID);
        if (valueID > 6236) {
            nextBt.setEnabled(false);
            nextBt.setClickable(false);
        }else {

            String nextAID = "q_" + valueID;

            int pageNo1 = dbHandler.retrievePageNo(_aID);
            int pageNo2 = dbHandler.retrievePageNo(nextAID);

            if (pageNo2 > pageNo1) {
                nextBt.setEnabled(false);
                nextBt.setClickable(false);

            }else {
                nextBt.setEnabled(true);
                nextBt.setClickable(true);
            }
        }
    }

    /**
     * Mirror of checkNextVerse: disables previous below ID 1 or when the preceding verse lies on
     * an earlier page.
     */
    private void checkPrevVerse(String _aID) {
        int valueID = Integer.parseInt(_aID.substring(2)) - 1;
        Log.i("CHECK", "checkNextVerse valueID: " + valueID);
        if (valueID < 1) {
            prevBt.setEnabled(false);
            prevBt.setClickable(false);
        }else {

            String prevAID = "q_" + valueID;

            int pageNo1 = dbHandler.retrievePageNo(_aID);
            int pageNo2 = dbHandler.retrievePageNo(prevAID);

            if (pageNo2 < pageNo1) {
                prevBt.setEnabled(false);
                prevBt.setClickable(false);

            }else {
                prevBt.setEnabled(true);
                prevBt.setClickable(true);
            }
        }
    }


    /**
     * Checks the playing verse's row without a smooth scroll; a missing AID ends on the last row,
     * and an empty list leaves pos at 0.
     */
    private void selectTafsir(String playedAID) {
        int pos = 0;
        for (int i = 0; i < tafsirModelList.size(); i++) {
            pos = i;
            if (tafsirModelList.get(i).getaID().equalsIgnoreCase(playedAID)) {
                break;
            }
        }
        Log.i("CHECK", "pos : " + pos);
        tafsirListView.setSelection(pos);
        tafsirListView.setItemChecked(pos, true);
    }


    /**
     * Removes the check from every row, and requestLayout redraws the list so the old highlight
     * disappears.
     */
    private void clearTafsirSelection() {
        tafsirListView.getWrappedList().clearChoices();
        tafsirListView.requestLayout();
    }


    /**
     * Factory for the views each TextSwitcher alternates between; it is called for both, so both
     * share size, single line, capitals and centering, with text alignment set only from API 17.
     */
    private TextView createTextViewForSwitcher(int fontSize) {

        TextView textView = new TextView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        textView.setAllCaps(true);
        textView.setMaxLines(1);

        if (VersionCheck.isJellyBeanMR1OrAbove()) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        return textView;
    }


}
