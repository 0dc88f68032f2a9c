/*
 * Shows tafsir text for one surah per ViewPager page, plays per-verse audio from external storage,
 * and starts a background download of a whole surah's audio. The intent's "AID" verse id picks the
 * starting page. Each page's ListView is found by the tag "lv" plus the 1-based surah number. Page
 * changes, playback and download broadcasts all update shared fields: verseNo, selectedVerse,
 * requestedDirectory, requestFileName and the static QuranApplication.ISDOWNLOADSERVICERUNNING
 * flag. Receivers are registered in onResume and unregistered in onDestroy. A finished verse
 * chains to the next one in the same surah through onCompletion and playNextPrev.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.TafsirModel;
import com.dalvavik.qurantestbed.ui.adapters.TafsirPagerAdapter;
import com.dalvavik.qurantestbed.util.DownloadService;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.VersionCheck;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The activity is its own listener for playback completion, list item clicks, page changes and
 * seek bar drags, so all of these callbacks share the fields below.
 */
public class TafsirActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener {
        private ViewPager tafsirPager;
        private ListView lv;
        /**
         * Index 0 holds a placeholder so that surah number n sits at index n. addSurahNames fills it
         * once in onCreate, giving 115 entries, and getSurahName reads it.
         */
        public List<String> mapSurahList = new ArrayList<>();
        private AlertDialog.Builder builder;
        public QuranDBHandler dbHandler;
        public ImageButton pageButton2;
        private int totalVerse;
        private LinearLayout tafsirBackgroundLayout, searchLayout;
        private EditText tafsirET;
        private int selectedVerseIndex;
        /**
         * A 1-based verse number typed into the jump dialog. jumpTo subtracts 1 to get the list
         * position, and a failed parse leaves the previous value in place.
         */
        private int requestedVerseNo;
        private Menu myMenu;
        /**
         * True while the search bar is open. onBackPressed then closes the search instead of
         * finishing the activity.
         */
        private boolean isVisible = false;
        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        Animation slide_down, slide_up;
        public SeekBar tafsirSeekBar;
        public RelativeLayout dragView3;
        private TextView tv1;
        public SlidingUpPanelLayout umanoTwo;
        public ImageButton playButton2;
        public MediaPlayer player;
        /**
         * The item count of the current page's list, set in onPageSelected. It bounds the loop in
         * clearSelected and stays 0 until the first page change.
         */
        private int pageListCount;
        /**
         * The verse whose audio is playing. Its aID has the form "q_" followed by a number, and
         * playNextPrev and onCompletion parse it from index 2 and step it by one.
         */
        public TafsirModel selectedVerse;
        private List<TafsirModel> tafsirModelList;
        /**
         * The 1-based surah number looked up from the intent's verse id. The ViewPager position
         * for it is this value minus 1, which is also the reference for isMoved.
         */
        public int requestedSurahIndex = 0;
        public int requestedVerse = 0;
        public int surahNo = 1;
        /**
         * Both are 1-based. verseNo is usually derived as the first visible list position plus 1,
         * and both are returned to the caller in onBackPressed.
         */
        public int verseNo = 1;
        public SharedPreferences preferences;
        public String langID;
        /**
         * Background drawables swapped on playButton2 to show whether audio is playing.
         */
        private int playIconRes = android.R.drawable.ic_media_play;
        private int pauseIconRes = android.R.drawable.ic_media_pause;
        /**
         * Runs the seek bar polling loop set up at the end of onCreate.
         */
        private Handler mHandler = new Handler();
        private TafsirPagerAdapter pagerAdapter;
        private MaterialProgressBar downProgressBar;
        private ImageButton stopDownloadBt2;
        /**
         * Tells onRequestPermissionsResult what to resume after a grant: true resumes
         * downloadAudioFiles, false resumes playAudio.
         */
        private boolean isForDownload = false;
        /**
         * The request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private static final int REQUEST_WRITE_STORAGE = 112;
        private static String TAG = "PermissionDemo";
        private static boolean isInNightMode;

        /**
         * Resolves the requested verse, sets up the pager, panel and buttons, and starts the seek
         * bar polling loop. The work that needs page views is posted to run after the pager has
         * laid out its pages.
         */
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // The saved state is only logged here. The pager position is recomputed from the
                // intent every time.
                if (savedInstanceState != null) {
                        Log.d("STATE", "TafsirActivity onCreate()");
                }

                setContentView(R.layout.activity_tafsir);
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                langID = preferences.getString("key_language", "BM");

                String aid;
                Intent intent = getIntent();
                // "AID" is a verse id. The surah index and the verse number are both looked up
                // from it in the database.
                aid = intent.getStringExtra("AID");
                dbHandler = new QuranDBHandler(this, null, null, 1);
                requestedSurahIndex = dbHandler.retrieveSurahIndex(aid);
                requestedVerse = dbHandler.retrieveVerseNo(aid);

                // verseNo is still its initial 1 at this point, so this names verse 1 of the
                // requested surah. The posted runnable below replaces it once the list is visible.
                requestFileName = dbHandler.retrieveAID(requestedSurahIndex, verseNo);
                requestedDirectory = String.valueOf(requestedSurahIndex);

                tafsirPager = (ViewPager) findViewById(R.id.tafsirPager);
                downProgressBar = (MaterialProgressBar) findViewById(R.id.downProgressBar);

                umanoTwo = (SlidingUpPanelLayout) findViewById(R.id.umanoTwo);
                tafsirSeekBar = (SeekBar) findViewById(R.id.tafsirSeekBar);
                playButton2 = (ImageButton) findViewById(R.id.playButton2);
                pageButton2 = (ImageButton) findViewById(R.id.pageButton2);
                stopDownloadBt2 = (ImageButton) findViewById(R.id.stopDownloadBt2);
                searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
                tafsirET = (EditText) findViewById(R.id.tafsirET);
                slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
                slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);

                builder = new AlertDialog.Builder(this);
                // The adapter receives this activity, so its pages can reach public members such
                // as getSurahName and dbHandler.
                pagerAdapter = new TafsirPagerAdapter(getSupportFragmentManager(),this);

                // A download started earlier may still be running, so the progress bar is restored
                // from the static flag.
                if (QuranApplication.ISDOWNLOADSERVICERUNNING) {
                        downProgressBar.setVisibility(View.VISIBLE);
                }

                // The list is filled before the adapter is attached, so any getSurahName call made
                // while pages are created finds all 115 entries.
                addSurahNames(mapSurahList);
                tafsirPager.setAdapter(pagerAdapter);

                // Pager positions are zero-based. For example, requested surah 2 maps to item 1.
                tafsirPager.setCurrentItem(requestedSurahIndex - 1);

                // The panel holding the player controls is opened and then disabled, so it stays
                // open and cannot be dragged closed.
                umanoTwo.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                umanoTwo.setEnabled(false);

                // Posting defers the tag lookup until the pager has created and laid out the
                // current page. Only then can findViewWithTag locate its ListView.
                tafsirPager.post(new Runnable() {
                        public void run() {
                                int num = tafsirPager.getCurrentItem() + 1;
                                ListView listView = (ListView) tafsirPager.findViewWithTag("lv" + num);
                                // The first visible row decides the verse. For example, position 0
                                // gives verse 1.
                                verseNo = listView.getFirstVisiblePosition() + 1;
                                requestFileName = dbHandler.retrieveAID(num, verseNo);
                                requestedDirectory = String.valueOf(num);
                        }
                });

                tafsirPager.addOnPageChangeListener(this);

                tafsirSeekBar.setOnSeekBarChangeListener(this);

                // The button acts only once a verse has been played. It stops a playing player,
                // and otherwise plays currentAID again.
                playButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (currentAID != null) {
                                        if (player != null && player.isPlaying()) {
                                                stopMediaPlayer();
                                        } else {
                                                playAudio(currentAID);

                                        }
                                }
                        }
                });


                // Opens a numeric dialog to jump within the current surah. The shared builder is
                // reused, so each click sets a fresh input view and button listener on it.
                pageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                                final EditText input = new EditText(TafsirActivity.this);
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                input.setImeOptions(EditorInfo.IME_ACTION_GO);
                                builder.setView(input);
                                builder.setTitle("Jump to Verse No: ");
                                builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // Empty or non-numeric input throws and is ignored,
                                                // so jumpTo goes to whatever verse was last
                                                // requested.
                                                try {
                                                        requestedVerseNo = Integer.parseInt(input.getText().toString());
                                                } catch (NumberFormatException e) {
                                                }
                                                jumpTo();
                                                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                        }
                                });

                                final AlertDialog dialog = builder.create();
                                // The keyboard GO key does the same as the dialog button. Because
                                // an editor action does not close the dialog, it dismisses it
                                // explicitly and reports the event as handled.
                                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                        @Override
                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                boolean handled = false;
                                                if (actionId == EditorInfo.IME_ACTION_GO) {
                                                        try {
                                                                requestedVerseNo = Integer.parseInt(input.getText().toString());
                                                        } catch (NumberFormatException e) {
                                                        }
                                                        jumpTo();
                                                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                        dialog.dismiss();
                                                        handled = true;
                                                }
                                                return handled;
                                        }
                                });

                                // Asks for the keyboard to appear together with the dialog, so the
                                // number can be typed at once.
                                dialog.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                                dialog.show();
                                input.requestFocus();
                        }
                });

                // The toast appears only when the flag says a download is running.
                // stopDownloadService runs either way, so notifications and the flag are reset
                // even when nothing was running.
                stopDownloadBt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (QuranApplication.ISDOWNLOADSERVICERUNNING) {
                                        Toast.makeText(TafsirActivity.this, "Download stopped", Toast.LENGTH_SHORT).show();
                                }
                                stopDownloadService();
                        }
                });

                // Updates the seek bar with the player position every 200 ms
                runOnUiThread(new Runnable() {
                        // The first run happens at once because onCreate is already on the UI
                        // thread. Each run then posts itself again on mHandler, so the seek bar
                        // follows playback every 200 ms.
                        @Override
                        public void run() {
                                if (player != null) {
                                        // getCurrentPosition can throw IllegalStateException for a
                                        // player in an invalid state. The exception is swallowed
                                        // so the polling loop keeps going.
                                        try {
                                                tafsirSeekBar.setProgress(player.getCurrentPosition());
                                        } catch (IllegalStateException e) {
                                        }
                                }
                                mHandler.postDelayed(this, 200);

                        }
                });


                // This lookup runs synchronously, before the posted runnable above, so lv may
                // still be null here. setItemAsSelected repeats the lookup when it is null.
                int num = tafsirPager.getCurrentItem() + 1;
                lv = (ListView) tafsirPager.findViewWithTag("lv" + num);
        }


        /**
         * Resets verseNo to 1 and registers three receivers: the download result on the activity
         * package action, DOWNLOAD_STOPPED, and DOWNLOAD_PROGRESS. They are unregistered in
         * onDestroy, not in onPause.
         */
        @Override
        protected void onResume() {
                super.onResume();
                Log.d("STATE", "TafsirActivity onResume()");

                tafsirPager.addOnPageChangeListener(this);
                verseNo = 1;
                registerReceiver(receiver, new IntentFilter("com.dalvavik.qurantestbed.ui.activities"));
                registerReceiver(downloadStoppedReceiver, new IntentFilter("DOWNLOAD_STOPPED"));
                registerReceiver(downloadProgressReceiver, new IntentFilter("DOWNLOAD_PROGRESS"));

                // A download may have finished or started while the activity was in the
                // background, so the bar is matched to the static flag.
                if (downProgressBar != null) {
                        if (QuranApplication.ISDOWNLOADSERVICERUNNING) {
                                downProgressBar.setVisibility(View.VISIBLE);
                        } else {
                                downProgressBar.setVisibility(View.GONE);
                        }
                }

        }


        /**
         * Shows a popup for the tapped row. Both menu entries toast the verse's tafsir text.
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // The popup needs an anchor view inside the row. Passing the clicked row as
                // convertView lets an adapter that recycles views return that same row, and a 1x1
                // transparent view is appended to it to serve as the anchor until the menu closes.
                final TafsirModel tm = (TafsirModel) parent.getAdapter().getItem(position);
                ViewGroup viewGroup = (ViewGroup) parent.getAdapter().getView(position, view, null);

                View cView = new View(TafsirActivity.this);
                cView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                cView.setBackgroundColor(Color.TRANSPARENT);
                viewGroup.addView(cView);

                // RestrictedApi is suppressed because the support library's MenuBuilder and
                // MenuPopupHelper classes are used below.
                @SuppressLint("RestrictedApi")
                PopupMenu pm = new PopupMenu(TafsirActivity.this, cView, Gravity.CENTER);
                MenuInflater inflater = pm.getMenuInflater();
                inflater.inflate(R.menu.menu_popup2, pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                        case R.id.tOne:
                                                Toast.makeText(TafsirActivity.this, tm.getTafsir(), Toast.LENGTH_SHORT).show();
                                                break;
                                        case R.id.tThree:
                                                Toast.makeText(TafsirActivity.this, tm.getTafsir(), Toast.LENGTH_SHORT).show();
                                                break;
                                }
                                // Returning false reports the menu click as not consumed.
                                return false;
                        }
                });

                // The menu is shown through MenuPopupHelper, anchored on the clicked row, so that
                // forced icons can be displayed.
                MenuPopupHelper menuHelper = new MenuPopupHelper(TafsirActivity.this, (MenuBuilder) pm.getMenu(), view);
                menuHelper.setForceShowIcon(true);
                menuHelper.setOnDismissListener(() -> viewGroup.removeView(cView));
                menuHelper.show();
        }


        /**
         * Appends one placeholder and then the 114 surah names in order. The result is that a
         * surah number can be used directly as the list index.
         */
        private void addSurahNames(List<String> mapSurahList) {


                // This placeholder occupies index 0, so index 1 is the first surah.
                mapSurahList.add("");

                //1
                mapSurahList.add("Al-Fatihah");

                //2
                mapSurahList.add("Al-Baqarah");

                //3
                mapSurahList.add("Al-Imran");

                //4
                mapSurahList.add("Al-Nisaa");

                //5
                mapSurahList.add("Al-Ma'idah");

                //6
                mapSurahList.add("Al-An'an");

                //7
                mapSurahList.add("Al-A'raf");

                //8
                mapSurahList.add("Al-Anfal");

                //9
                mapSurahList.add("At-Taubah");

                //10
                mapSurahList.add("Yunus");

                //11
                mapSurahList.add("Hud");

                //12
                mapSurahList.add("Yusuf");

                //13
                mapSurahList.add("Ar-Ra'd");

                //14
                mapSurahList.add("Ibrahim");

                //15
                mapSurahList.add("Al-Hijr");

                //16
                mapSurahList.add("An-Nahl");

                //17
                mapSurahList.add("Al-Israa'");

                //18
                mapSurahList.add("Al-Kahfi");

                //19
                mapSurahList.add("Maryam");

                //20
                mapSurahList.add("Taha");

                //21
                mapSurahList.add("Al-Anbiyaa'");

                //22
                mapSurahList.add("Al-Hajj");

                //23
                mapSurahList.add("Al-Mu'minuun");

                //24
                mapSurahList.add("An-Nuur");

                //25
                mapSurahList.add("Al-Furqaan");

                //26
                mapSurahList.add("Asy-Syu'araa'");

                //27
                mapSurahList.add("An-Naml");

                //28
                mapSurahList.add("Al-Qasas");

                //29
                mapSurahList.add("Al-'Ankabuut");

                //30
                mapSurahList.add("Ar-Ruum");

                //31
                mapSurahList.add("Al-Luqman");

                //32
                mapSurahList.add("As-Sajdah");

                //33
                mapSurahList.add("Al-Ahzaab");

                //34
                mapSurahList.add("Saba'");

                //35
                mapSurahList.add("Faatir");

                //36
                mapSurahList.add("Yaa Siin");

                //37
                mapSurahList.add("As-Saaffaat");

                //38
                mapSurahList.add("Saad");

                //39
                mapSurahList.add("Az-Zumar");

                //40
                mapSurahList.add("Ghaafir");

                //41
                mapSurahList.add("Fussilat");

                //42
                mapSurahList.add("Asy-Syuura");

                //43
                mapSurahList.add("Az-Zukhruf");

                //44
                mapSurahList.add("Ad-Dukhaan");

                //45
                mapSurahList.add("Al-Jaathiyah");

                //46
                mapSurahList.add("Al-Ahqaaf");

                //47
                mapSurahList.add("Muhammad");

                //48
                mapSurahList.add("Al-Fat-h");

                //49
                mapSurahList.add("Al-Hujuraat");

                //50
                mapSurahList.add("Al-Qaaf");

                //  51
                mapSurahList.add("Adz-Dzaariyaat");

                //  52
                mapSurahList.add("At-Tuur");

                //  53
                mapSurahList.add("An-Najm");

                //  54
                mapSurahList.add("Al-Qamar");

                //  55
                mapSurahList.add("Ar-Rahmaan");

                //  56
                mapSurahList.add("Al-Waaqi'ah");

                //  57
                mapSurahList.add("Al-Hadiid");

                //  58
                mapSurahList.add("Al-Mujjaadalah");

                //  59
                mapSurahList.add("Al-Hasy-r");

                //  60
                mapSurahList.add("At-Mumtahanah");

                //  61
                mapSurahList.add("As-Saff");

                //  62
                mapSurahList.add("Al-Jumu'ah");

                //  63
                mapSurahList.add("Al-Munaafiquun");

                //  64
                mapSurahList.add("At-Taghaabun");

                //  65
                mapSurahList.add("At-Talaaq");

                //  66
                mapSurahList.add("At-Tahrim");

                //  67
                mapSurahList.add("Al-Mulk");

                //  68
                mapSurahList.add("Al-Qalam'");

                //  69
                mapSurahList.add("Al-Haaqqah");

                //  70
                mapSurahList.add("Al-Ma'arij");

                //  71
                mapSurahList.add("Nuh");

                //  72
                mapSurahList.add("Al-Jinn'");

                //  73
                mapSurahList.add("Al-Muzzammil");

                //  74
                mapSurahList.add("Al-Muddaththir");

                //  75
                mapSurahList.add("Al-Qiaamah");

                //  76
                mapSurahList.add("Al-Insaan");

                //  77
                mapSurahList.add("Al-Mursalaat");

                //  78
                mapSurahList.add("An-Naba'");

                //  79
                mapSurahList.add("An-Naazi'aat");

                //  80
                mapSurahList.add("'Abasa");

                //  81
                mapSurahList.add("At-Takwiir");

                //  82
                mapSurahList.add("Al-Infitaar");

                //  83
                mapSurahList.add("Al-Mutaffifiin");

                //  84
                mapSurahList.add("Al-Insyiqaaq");

                //  85
                mapSurahList.add("Al-Buruj'");

                //  86
                mapSurahList.add("At-Taariq");

                //  87
                mapSurahList.add("Al-A'laa");

                //  88
                mapSurahList.add("Al-Ghaasyiyah");

                //  89
                mapSurahList.add("Al-Fajr");

                //  90
                mapSurahList.add("Al-Balad");

                //  91
                mapSurahList.add("Asy-Syams");

                //  92
                mapSurahList.add("Al-Lail");

                //  93
                mapSurahList.add("Adh-Dhuha");

                //  94
                mapSurahList.add("Ash-Syar-h");

                //  95
                mapSurahList.add("At-Tiin");

                //  96
                mapSurahList.add("Al-'Alaq");

                //  97
                mapSurahList.add("Al-Qadr");

                //  98
                mapSurahList.add("Al-Bayyinah");

                //  99
                mapSurahList.add("Al-Zalzalah");

                //  100
                mapSurahList.add("Al-'Aadiyaat");

                //  101
                mapSurahList.add("Al-Qaari'ah");

                //  102
                mapSurahList.add("At-Takaathur");

                //  103
                mapSurahList.add("Al-'Asr");

                //  104
                mapSurahList.add("Al-Humazah");

                //  105
                mapSurahList.add("Al-Fiil");

                //  106
                mapSurahList.add("Al-Quraisy");

                //  107
                mapSurahList.add("Al-Maa'uun");

                //  108
                mapSurahList.add("Al-Kauthar");

                //  109
                mapSurahList.add("Al-Kaafiruun");

                //  110
                mapSurahList.add("An-Nasr");

                //  111
                mapSurahList.add("Al-Masad");

                //  112
                mapSurahList.add("Al-Ikhlaas");

                //  113
                mapSurahList.add("Al-Falaq");

                //  114
                mapSurahList.add("An-Naas");
        }


        /**
         * Expects a surah number from 1 to 114. Index 0 returns the placeholder, and any index
         * outside 0 to 114 makes List.get throw IndexOutOfBoundsException.
         */
        public String getSurahName(int index) {
                return mapSurahList.get(index);
        }


        /**
         * Registers the page listener again after a state restore.
         */
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
                super.onRestoreInstanceState(savedInstanceState);
                tafsirPager.addOnPageChangeListener(this);
        }

        /**
         * Always stops audio first. If the search bar is open, back only closes it. Otherwise it
         * returns the current surah and verse to the caller. For example, pager item 4 with first
         * visible row 9 returns SURAH 5 and VERSE 10.
         */
        @Override
        public void onBackPressed() {
                stopMediaPlayer();
                if (this.isVisible == true) {
                        closeAnimation(true);
                } else {
                        Intent returnIntent = new Intent();

                        this.surahNo = tafsirPager.getCurrentItem() + 1;
                        int num = tafsirPager.getCurrentItem() + 1;
                        ListView listView = (ListView) tafsirPager.findViewWithTag("lv" + num);
                        verseNo = listView.getFirstVisiblePosition() + 1;

                        returnIntent.putExtra("SURAH", surahNo);
                        returnIntent.putExtra("VERSE", verseNo);
                        // cur is only used in the log line below.
                        long cur = tafsirPager.getCurrentItem();

                        Log.d("ACT", "TafsirActivity tafsirPager.getCurrentItem():" + cur);
                        Log.d("ACT", "TafsirActivity lv.getCount():" + listView.getCount());
                        Log.d("ACT", "TafsirActivity surahNo:" + surahNo);
                        Log.d("ACT", "TafsirActivity verseNo:" + verseNo);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                }
        }


        /**
         * Stops the player when it is playing and ends the seek bar polling. Then it unregisters
         * the three receivers that onResume registered.
         */
        @Override
        protected void onDestroy() {
                super.onDestroy();
                mHandler.removeCallbacksAndMessages(null);
                if (player != null) {
                        if (player.isPlaying()) {
                                stopMediaPlayer();
                        }
                }
                unregisterReceiver(receiver);
                unregisterReceiver(downloadStoppedReceiver);
                unregisterReceiver(downloadProgressReceiver);
        }

        @Override
        protected void onPause() {
                super.onPause();
        }


        /**
         * Keeps the menu so that closeAnimation and the search action can later swap the
         * visibility of the search and close items.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.menu_tafsir, menu);
                this.myMenu = menu;
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                        // Opens the search bar and focuses its field with the keyboard. It then
                        // hides the search item and shows the close item, so exactly one of the
                        // two is visible.
                        case R.id.action_search:
                                searchLayout.setVisibility(View.VISIBLE);
                                searchLayout.startAnimation(slide_down);
                                isVisible = true;
                                tafsirET.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(tafsirET, InputMethodManager.SHOW_IMPLICIT);
                                item.setVisible(false);
                                myMenu.findItem(R.id.action_close).setVisible(true);
                                return true;

                        case R.id.action_close:
                                closeAnimation(false);
                                return true;

                        // The toolbar's up arrow follows the same path as the back key, including
                        // returning the surah and verse.
                        case android.R.id.home:
                                onBackPressed();
                                return true;

                        default:
                                return super.onOptionsItemSelected(item);
                }
        }

        /**
         * Closes the search bar and restores the search item. fromBackPressed is true when called
         * from onBackPressed. When it is false, called from the close item, the soft input is also
         * toggled.
         */
        private void closeAnimation(boolean fromBackPressed) {
                myMenu.findItem(R.id.action_close).setVisible(false);
                myMenu.findItem(R.id.action_search).setVisible(true);

                searchLayout.setVisibility(View.GONE);
                searchLayout.startAnimation(slide_up);
                isVisible = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(tafsirET.getWindowToken(), 0);
                if (!fromBackPressed) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
        }


        /**
         * Scrolls the current surah's list so that the requested verse is the selected row. For
         * example, verse 7 becomes position 6.
         */
        public void jumpTo() {
                this.getCurrentFocus();
                int num = tafsirPager.getCurrentItem() + 1;
                ((ListView) tafsirPager.findViewWithTag("lv" + num)).setSelection(requestedVerseNo - 1);
        }


        /**
         * Smoothly scrolls the list so that position ends up at the top. When the scroll goes
         * idle, a one-shot scroll listener snaps to that exact position with setSelection. This
         * listener replaces any scroll listener the list already had.
         */
        public static void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
                View child = getChildAtPosition(view, position);
                // There's no need to scroll if child is already at top or view is already scrolled to its end
                if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
                        return;
                }

                // Once scrolling stops, snap exactly to the requested position
                view.setOnScrollListener(new AbsListView.OnScrollListener() {
                        // Clearing the listener on the first idle state makes the snap happen only
                        // once per call.
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                if (scrollState == SCROLL_STATE_IDLE) {
                                        view.setOnScrollListener(null);

                                        // The snap is posted so it runs after the current scroll
                                        // callback returns.
                                        new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        view.setSelection(position);
                                                }
                                        });
                                }
                        }

                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                });

                // Posting starts the smooth scroll after messages already queued on this thread,
                // such as a pending layout following setItemChecked.
                new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                                view.smoothScrollToPositionFromTop(position, 0);
                        }
                });

        }


        /**
         * Converts an adapter position into a child index among the visible rows. For example,
         * with first visible 20, position 23 gives child 3. It returns null when the row is off
         * screen.
         */
        public static View getChildAtPosition(final AdapterView view, final int position) {
                final int index = position - view.getFirstVisiblePosition();
                if ((index >= 0) && (index < view.getChildCount())) {
                        return view.getChildAt(index);
                } else {
                        return null;
                }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * isMoved records whether the new page differs from the requested surah's page. For
         * example, requested surah 3 gives index 2, and position 2 sets false. The method then
         * switches lv and the file fields to the new surah, stops playback, resets the seek bar,
         * and caches the row count for clearSelected.
         */
        @Override
        public void onPageSelected(int position) {
                int index = this.requestedSurahIndex - 1;
                if (position == index) {
                        this.isMoved = false;
                } else {
                        this.isMoved = true;
                }

                Log.d("ACTIVITY", "onPageSelected position: " + position);
                Log.d("ACTIVITY", "onPageSelected surahIndexOffset: " + index);

                int num = tafsirPager.getCurrentItem() + 1;
                lv = (ListView) tafsirPager.findViewWithTag("lv" + num);
                // The verse context becomes the first visible row of the newly shown surah.
                verseNo = lv.getFirstVisiblePosition() + 1;
                requestFileName = dbHandler.retrieveAID(num, verseNo);
                requestedDirectory = String.valueOf(num);
                stopMediaPlayer();
                tafsirSeekBar.setProgress(0);
                pageListCount = lv.getAdapter().getCount();
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Kills the app's ":service" process if it is found among running processes, stopping at
         * the first match. Notifications 1 and 2 are cancelled and replaced by notification 3
         * saying the user stopped the download. The flag and bar are reset even when no such
         * process was found.
         */
        private void stopDownloadService() {
                final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager
                        .getRunningAppProcesses()) {
                        String processName = getPackageName() + ":service";
                        if (runningAppProcess.processName.equals(processName)) {
                                Process.killProcess(runningAppProcess.pid);
                                break;
                        }
                }

                NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notifManager.cancel(1);
                notifManager.cancel(2);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TafsirActivity.this);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(getResources().getString(R.string.app_name));
                mBuilder.setContentText("Download stopped by user");
                notifManager.notify(3, mBuilder.build());

                QuranApplication.ISDOWNLOADSERVICERUNNING = false;
                downProgressBar.setVisibility(View.GONE);

        }

        /**
         * True when the user has paged away from the surah opened by the intent. The download
         * receiver then skips auto-play.
         */
        public boolean isMoved = false;
        /**
         * The verse a download was started from. The receiver plays it once the download succeeds,
         * and playNextPrev steps from it when selectedVerse is null.
         */
        public String initialVerseID = "";

        /**
         * Asks DownloadService for the verse files of the aid's surah by the reciter qariID; it
         * saves them under external storage/qariID/3-digit surah number/aid.mp3. isMoved is
         * recomputed here the same way as in onPageSelected.
         */
        public void downloadAudioFiles(String aid) {
                int requestedPage = this.requestedSurahIndex - 1;
                int pageVal = tafsirPager.getCurrentItem();
                if (pageVal == requestedPage) {
                        Log.d("ACTIVITY", "downloadAudioFiles isMoved: FALSE");
                        this.isMoved = false;
                } else {
                        Log.d("ACTIVITY", "downloadAudioFiles isMoved: TRUE");
                        this.isMoved = true;
                }

                initialVerseID = aid;
                // selectedVerse must already be non-null, since its aID is overwritten with the
                // download's starting verse.
                selectedVerse.setaID(initialVerseID);

                int surahNum = dbHandler.retrieveSurahIndex(aid);
                requestedDirectory = String.valueOf(surahNum);
                // On Marshmallow and above, the "key_writeExt" preference decides whether the
                // service starts. If it is not set, the permission flow runs with isForDownload
                // true, so a later grant calls this method again.
                final boolean writeExternal = preferences.getBoolean("key_writeExt", false);

                if (VersionCheck.isMarshmallowOrAbove()) {
                        if (writeExternal) {
                                downProgressBar.setVisibility(View.VISIBLE);

                                Intent intent = new Intent(TafsirActivity.this, DownloadService.class);
                                Log.d("ACTIVITY", "downloadAudioFiles initialVerseID: " + initialVerseID);
                                intent.putExtra("AID", initialVerseID);
                                // Only this branch sends AID and ACTIVITY. The pre-Marshmallow
                                // branch below sends just QARI and SURAH.
                                intent.putExtra("ACTIVITY", 2);
                                intent.putExtra("QARI", qariID);
                                intent.putExtra("SURAH", surahNum);
                                // The flag is set before startService so that onResume and the
                                // stop button see the download as running right away.
                                QuranApplication.ISDOWNLOADSERVICERUNNING = true;
                                startService(intent);
                        } else {
                                //MARSHMALLOW NOT GRANTED
                                isForDownload = true;
                                checkWritePermission();
                        }
                } else {
                        //IS BELOW MARSHMALLOW
                        downProgressBar.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(TafsirActivity.this, DownloadService.class);
                        intent.putExtra("QARI", qariID);
                        intent.putExtra("SURAH", surahNum);
                        QuranApplication.ISDOWNLOADSERVICERUNNING = true;
                        startService(intent);
                }
        }


        /**
         * Handles DOWNLOAD_STOPPED by only hiding the bar. The static flag is left unchanged.
         */
        BroadcastReceiver downloadStoppedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        downProgressBar.setVisibility(View.GONE);
                }

        };

        /**
         * requestFileName and requestedDirectory name the verse file and surah folder in focus.
         * Page changes, downloads and playNextPrev update them.
         */
        private String requestFileName = "";
        private String requestedDirectory = "";
        /**
         * The reciter whose files are downloaded and played: the reader's default one.
         */
        private String qariID = "basfar32";


        /**
         * Handles the download result. It always clears the flag and hides the bar. On RESULT_OK
         * it plays initialVerseID, but only if the user stayed on the requested surah.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        QuranApplication.ISDOWNLOADSERVICERUNNING = false;
                        Log.d("ACTIVITY", "TafsirActivity BroadcastReceiver receiver");
                        // The "result" extra is compared with RESULT_OK. Any other value cancels
                        // playback with a toast.
                        int resultCode = intent.getExtras().getInt("result");
                        downProgressBar.setVisibility(View.GONE);
                        if (resultCode == RESULT_OK) {
                                Toast.makeText(TafsirActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
                                if (isMoved) {
                                        Log.d("ACTIVITY", "receiver isMoved is TRUE");
                                } else {
                                        Log.d("ACTIVITY", "receiver isMoved is FALSE");

                                        int num = tafsirPager.getCurrentItem() + 1;
                                        ListView listView = (ListView) tafsirPager.findViewWithTag("lv" + num);
                                        verseNo = listView.getFirstVisiblePosition() + 1;
                                        Log.d("ACTIVITY", "receiver initialVerseID: " + initialVerseID);

                                        // A fresh selectedVerse holding the downloaded starting
                                        // verse lets onCompletion and playNextPrev continue from
                                        // it.
                                        requestedDirectory = String.valueOf(num);
                                        (selectedVerse = new TafsirModel()).setaID(initialVerseID);

                                        playAudio(currentAID = initialVerseID);
                                }
                        } else {
                                Toast.makeText(TafsirActivity.this, "Cancelling playback", Toast.LENGTH_SHORT).show();
                                Log.d("ACTIVITY", "Can't play for some reason");
                        }
                }
        };


        /**
         * Switches the bar to determinate progress using the service's counts. For example, JUMLAH
         * 7 and CURRENT 3 shows three of seven. Missing extras default to 100 and 1.
         */
        BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                        int jumlah = intent.getIntExtra("JUMLAH", 100);
                        int curr = intent.getIntExtra("CURRENT", 1);
                        downProgressBar.setIndeterminate(false);
                        downProgressBar.setMax(jumlah);
                        downProgressBar.setProgress(curr);
                }
        };


        /**
         * Always unchecks the current page's rows and shows the play icon. A playing player is
         * stopped; any player is then released and set to null. An IllegalStateException from
         * the player is logged rather than thrown.
         */
        public void stopMediaPlayer() {
                try {
                        clearSelected();
                        playButton2.setBackgroundResource(playIconRes);
                        if (player != null) {
                                if (player.isPlaying()) {
                                        player.stop();

                                        Log.d("QURANACTIVITY", "Stopping MediaPlayer");
                                }
                                player.release();
                                player = null;
                        }
                } catch (IllegalStateException e) {
                        Log.d("EXCEPT", e.getMessage());
                }
        }


        /**
         * Replaces any current playback with the given file. The seek bar maximum is set to the
         * duration in milliseconds, so the positions from the polling loop fit its range.
         */
        public void playAudio(File file) {
                Log.d("FRAGMENT", "QuranPageFragment file.getPath()" + file.getPath());
                stopMediaPlayer();
                player = MediaPlayer.create(TafsirActivity.this, Uri.parse(file.getPath()));
                tafsirSeekBar.setMax(player.getDuration());
                player.start();
                player.setOnCompletionListener(TafsirActivity.this);
                playButton2.setBackgroundResource(pauseIconRes);
        }


        /**
         * The verse most recently started by playNextPrev, which the play button resumes.
         */
        public String currentAID;

        /**
         * Plays the stored file for the verse at external storage/qariID/3-digit surah/aid.mp3.
         * On Marshmallow and above, it first needs the storage permission, and without it starts
         * the permission flow with isForDownload false. A NullPointerException, for example from
         * MediaPlayer.create returning null for a missing file, is swallowed, so nothing plays.
         */
        public void playAudio(String aid) {
                try {
                        if (VersionCheck.isMarshmallowOrAbove()) {
                                if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        int surahNum = dbHandler.retrieveSurahIndex(aid);
                                        String path = Environment.getExternalStorageDirectory()
                                                + File.separator + qariID
                                                + File.separator + String.format(Locale.US, "%03d", surahNum) + File.separator +
                                                aid + ".mp3";
                                        Log.d("FRAGMENT", "QuranPageFragment path:" + path);
                                        stopMediaPlayer();
                                        player = MediaPlayer.create(this, Uri.parse(path));
                                        tafsirSeekBar.setMax(player.getDuration());

                                        player.start();
                                        player.setOnCompletionListener(this);
                                        playButton2.setBackgroundResource(pauseIconRes);
                                } else {
                                        //MARSHMALLOW NOT GRANTED
                                        isForDownload = false;
                                        checkWritePermission();
                                }
                        } else {
                                //IS BELOW MARSHMALLOW
                                int surahNum = dbHandler.retrieveSurahIndex(aid);
                                String path = Environment.getExternalStorageDirectory()
                                        + File.separator + qariID
                                        + File.separator + String.format(Locale.US, "%03d", surahNum) + File.separator +
                                        aid + ".mp3";
                                Log.d("FRAGMENT", "QuranPageFragment path:" + path);
                                stopMediaPlayer();
                                player = MediaPlayer.create(this, Uri.parse(path));
                                tafsirSeekBar.setMax(player.getDuration());
                                player.start();
                                player.setOnCompletionListener(this);
                                playButton2.setBackgroundResource(pauseIconRes);
                        }
                } catch (NullPointerException e) {
                }
                // This runs whether or not playback started, so the verse row is still highlighted
                // and scrolled into view.
                verseNo = dbHandler.retrieveVerseNo(aid);
                setItemAsSelected(verseNo - 1);
        }


        /**
         * Derives the next verse id by adding 1 to the numeric part after "q_". For example, "q_7"
         * becomes "q_8". Playback continues only if that id belongs to the same surah. Otherwise
         * the button, selection and seek bar are reset at the surah's last verse.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
                int surahNum = dbHandler.retrieveSurahIndex(selectedVerse.getaID());
                // The id must be "q_" followed by digits. Anything else makes parseInt throw
                // NumberFormatException.
                String nextVerseAID = "q_" + (Integer.parseInt((TextUtils.substring(
                        selectedVerse.getaID(), 2, selectedVerse.getaID().length()))) + 1);
                int nextIndex = dbHandler.retrieveSurahIndex(nextVerseAID);
                Log.d("ACTIVITY", "onCompletion playedVerse.getaID(): " + selectedVerse.getaID());
                Log.d("ACTIVITY", "onCompletion nextVerse: " + nextVerseAID);
                if (nextIndex == surahNum) {
                        playNextPrev(true);
                } else {
                        playButton2.setBackgroundResource(playIconRes);
                        clearSelected();
                        tafsirSeekBar.setProgress(0);
                }
        }


        /**
         * Steps the numeric part of the playing verse's id, or of initialVerseID when no verse is
         * selected, up or down by one and plays the result. For example, "q_12" with isNext false
         * gives "q_11". No surah boundary check is made here. onCompletion checks the boundary
         * before calling with true.
         */
        public void playNextPrev(boolean isNext) {
                int num;
                if (selectedVerse != null) {
                        if (isNext == false) {
                                num = Integer.parseInt((TextUtils.substring(
                                        selectedVerse.getaID(), 2, selectedVerse.getaID().length()))) - 1;
                        } else {
                                num = Integer.parseInt((TextUtils.substring(
                                        selectedVerse.getaID(), 2, selectedVerse.getaID().length()))) + 1;
                        }
                } else {
                        if (isNext == false) {
                                num = Integer.parseInt((TextUtils.substring(
                                        initialVerseID, 2, initialVerseID.length()))) - 1;
                        } else {
                                num = Integer.parseInt((TextUtils.substring(
                                        initialVerseID, 2, initialVerseID.length()))) + 1;
                        }
                }

                System.out.println("Previous value: " + num);
                // A fresh model, so the tapped row's own verse is left as it is.
                (selectedVerse = new TafsirModel()).setaID("q_" + num);
                System.out.println("After: " + selectedVerse.getaID());
                int index = dbHandler.retrieveSurahIndex(selectedVerse.getaID());
                requestedDirectory = String.valueOf(index);
                requestFileName = selectedVerse.getaID() + ".mp3";
                currentAID = selectedVerse.getaID();

                // file1 is built from the same path parts as playAudio and is used only for the
                // log line.
                String path = Environment.getExternalStorageDirectory()
                        + File.separator + qariID
                        + File.separator + String.format(Locale.US, "%03d", index)
                        + File.separator + requestFileName;

                File file1 = new File(path);
                Log.d("ACTIVITY", "TafsirActivity file1.getPath(): " + file1.getPath());
                clearSelected();
                playAudio(currentAID);

        }


        /**
         * Returns false at the first verse of the aid's surah whose mp3 is missing from external
         * storage, and true only when every file exists. An empty verse list gives counter 0 equal
         * to size 0, which returns true.
         */
        public boolean isDirFullyAvailable(String aid) {
                Log.d("ACTIVITY", "isAudioForPageFullyAvailable");
                int surahNum = dbHandler.retrieveSurahIndex(aid);
                int counter = 0;
                List<TafsirModel> mList = dbHandler.retrieveSurah(aid);
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                        String filepath = Environment.getExternalStorageDirectory()
                                + File.separator + qariID
                                + File.separator + String.format(Locale.US, "%03d", surahNum) + File.separator +
                                mList.get(i).getaID() +
                                ".mp3";
                        Log.d("ACTIVITY", "filepath: " + filepath);
                        File file = new File(filepath);
                        if (file.exists()) {
                                counter += 1;
                        } else {
                                return false;
                        }

                }
                Log.d("ACTIVITY", "isAudioForPageFullyAvailable counter=" + counter);
                if (counter == size) {
                        return true;
                }
                return false;
        }


        /**
         * Does nothing when the permission is already granted. Otherwise it either shows a
         * rationale dialog whose OK button requests the permission, or requests it directly. The
         * answer arrives in onRequestPermissionsResult.
         */
        protected void checkWritePermission() {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "Permission to record denied");

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage("Permission to access the SD-CARD is required for this app to download audio.")
                                        .setTitle("Permission required");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                Log.i(TAG, "Clicked");
                                                makeRequest();
                                        }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();

                        } else {

                                // No explanation needed, we can request the permission.

                                makeRequest();

                                // permission requested, so result comes in onRequestPermissionsResult()
                        }

                }
        }


        /**
         * Asks for write access under REQUEST_WRITE_STORAGE, so the result can be matched to this
         * request.
         */
        protected void makeRequest() {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
        }

        /**
         * An empty grantResults, which happens when the request is interrupted, counts as a
         * denial. On a grant, the download or playback resumes for selectedVerse according to
         * isForDownload.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions, int[] grantResults) {
                switch (requestCode) {
                        case REQUEST_WRITE_STORAGE: {

                                if (grantResults.length == 0
                                        || grantResults[0] !=
                                        PackageManager.PERMISSION_GRANTED) {

                                        Log.i(TAG, "Permission has been denied by user");
                                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();

                                } else {
                                        Log.i(TAG, "Permission has been granted by user");
                                        preferences.edit().putBoolean("key_writeExt", true).apply();

                                        if (isForDownload) {
                                                downloadAudioFiles(selectedVerse.getaID());
                                        } else {
                                                playAudio(selectedVerse.getaID());
                                        }
                                }
                                return;
                        }
                }

        }


        /**
         * Seeks only for changes made by the user. The polling loop's setProgress calls arrive
         * with fromUser false, so they do not feed back into seekTo.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player != null && fromUser) {
                        player.seekTo(progress);
                }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }


        /**
         * Unchecks rows 0 to pageListCount minus 1 on the current page's list. Before the first
         * page change the count is 0, so nothing is unchecked.
         */
        private void clearSelected() {
                int num = tafsirPager.getCurrentItem() + 1;
                ListView listView = (ListView) tafsirPager.findViewWithTag("lv" + num);
                for (int i = 0; i < pageListCount; i++) {
                        listView.setItemChecked(i, false);
                }
        }

        /**
         * index is a 0-based list position. lv is looked up only when it is null, so it keeps
         * pointing at whichever list onPageSelected or onConfigurationChanged last stored. The row
         * is checked and then scrolled to the top.
         */
        private void setItemAsSelected(final int index) {
                Log.d("ACTIVITY", "setItemAsSelected index: " + index);
                final View view;
                int num = tafsirPager.getCurrentItem() + 1;
                if (this.lv == null) {
                        lv = (ListView) tafsirPager.findViewWithTag("lv" + num);
                }
                this.lv.setItemChecked(index, true);
                view = this.lv.getAdapter().getView(index, null, this.lv);
                view.findViewById(R.id.tafsirLayout).setSelected(true);
                smoothScrollToPositionFromTop(this.lv, index);
        }


        /**
         * On either orientation, reloads the current page's list into lv, takes verseNo from its
         * first visible row, and re-selects and scrolls to verseNo minus 1. For example, verse 5
         * becomes position 4.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int num = tafsirPager.getCurrentItem() + 1;
                        Log.d("ACTIVITY", "onConfigurationChanged num: " + num);
                        Log.d("ACTIVITY", "onConfigurationChanged verseNo: " + verseNo);
                        lv = (ListView) tafsirPager.findViewWithTag("lv" + num);
                        verseNo = lv.getFirstVisiblePosition() + 1;

                        setItemAsSelected(verseNo - 1);
                        smoothScrollToPositionFromTop(lv, verseNo - 1);

                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int num = tafsirPager.getCurrentItem() + 1;
                        Log.d("ACTIVITY", "onConfigurationChanged num: " + num);
                        Log.d("ACTIVITY", "onConfigurationChanged verseNo: " + verseNo);
                        lv = (ListView) tafsirPager.findViewWithTag("lv" + num);
                        verseNo = lv.getFirstVisiblePosition() + 1;
                        setItemAsSelected(verseNo - 1);
                        smoothScrollToPositionFromTop(lv, verseNo - 1);

                }
        }


        /**
         * Only delegates to the superclass. Nothing extra is persisted.
         */
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
                super.onSaveInstanceState(savedInstanceState, outPersistentState);
        }


        /**
         * Converts dp to pixels and rounds to the nearest pixel. For example, 10 dp at density
         * 2.625 gives 26.25 plus 0.5, which truncates to 26.
         */
        public int getPx(Context context, int dpValue) {
                return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        }

}
