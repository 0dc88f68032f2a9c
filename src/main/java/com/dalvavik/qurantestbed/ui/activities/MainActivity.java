/*
 * Hosts the app's start screen: a three-tab pager of list fragments, a toolbar search box whose
 * results are paged in a second pager, and the navigation into the reading and introduction
 * activities. onCreate reads the default preferences to pick the light or dark layout and the tab
 * style, and may forward straight to QuranActivity when the launching intent carries a surah and
 * verse. A search submit starts SearchAsyncTask, which calls back through onTaskStarted and
 * onTaskCompleted; isTaskRunning is shared between them so only one search runs at a time. While
 * resumed, the activity also re-arms a daily alarm and listens for a download-result broadcast.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvavik.qurantestbed.QuranApplication;
import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.adapters.MainPagerAdapter;
import com.dalvavik.qurantestbed.ui.adapters.SearchPagerAdapter;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.SearchAsyncTask;
import com.dalvavik.qurantestbed.util.TaskListener;
import com.dalvavik.qurantestbed.util.VersionCheck;
import com.dalvavik.qurantestbed.util.WeeklyReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements TaskListener, View.OnFocusChangeListener {

    /**
     * Read once from the "key_darkmode" preference in onCreate; it only chooses which layout is
     * inflated.
     */
    private boolean isInNightMode = false;
    ViewPager mainPager;
    TabLayout mainTabLayout;
    MainPagerAdapter mainAdapter;
    SearchPagerAdapter adapter;
    SharedPreferences preferences;
    FragmentManager fragmentManager;
    Toolbar myToolbar;
    public QuranDBHandler dbHandler;
    public String queryText;
    /**
     * Static, so it is shared by every instance and readable from other classes; set in onCreate
     * and updated in onConfigurationChanged.
     */
    public static boolean isInPortraitMode;
    private SearchView mainSV;
    private TextView toolbarTextView;
    private RelativeLayout searchRL3;
    private ProgressBar searchPB;
    private LinearLayout searchLL;
    private TextView searchTV;
    private TextView searchTV2;
    private RelativeLayout searchRL;
    private ViewPager searchVP;
    /**
     * Current search results; replaced by the list handed to onTaskCompleted and cleared on a new
     * submit or when the search item collapses.
     */
    private List<SearchModel> searchModels;
    private MenuItem myActionMenuItem;
    private ImageView searchIV, searchIV2;
    public Tracker mTracker;
    private final String TRACKER_TAG = "TRACK";
    /**
     * Set to true whenever QuranActivity is started through the two-argument-free overloads that
     * do not use a shared-element transition.
     */
    public boolean hasChanged = false;
    /**
     * Guards fetchContent so a second submit is ignored while a search is in flight; set in
     * onTaskStarted and cleared at the end of a non-null onTaskCompleted.
     */
    private boolean isTaskRunning = false;
    /**
     * Lets onFocusChange drop the first focus gain only once, then stays false.
     */
    private boolean activityStartup = true;

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables
        // referenced from resources can be used by the compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Active only between onResume and onPause; any broadcast received marks the download service
     * as no longer running, whatever its result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuranApplication.ISDOWNLOADSERVICERUNNING = false;
            Log.d("ACTIVITY", "QuranActivity BroadcastReceiver receiver");
            Bundle extras = intent.getExtras();
            // A missing extras bundle is treated as a cancelled download.
            int result = Activity.RESULT_CANCELED;
            if (extras != null) {
                result = extras.getInt("result");
            }

            if (result == Activity.RESULT_OK) {
                String downloadCompleteString = MultiText.getString(MainActivity.this, R.string.download_complete);
                MultiText.showToast(MainActivity.this, downloadCompleteString);
            } else {
                Log.d("ACTIVITY", "Can't play for some reason");
                MultiText.showToast(MainActivity.this, "Cancelled");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default preferences hold the user's settings; "key_tab" decides whether tabs show
        // icons ("0" and other values) or drive the toolbar title ("1").
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String tabID = defaultPreferences.getString("key_tab", "0");
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws, so this line has to stay above the layout choice.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        int orientation = this.getResources().getConfiguration().orientation;
        isInPortraitMode = orientation == Configuration.ORIENTATION_PORTRAIT;
        isInNightMode = defaultPreferences.getBoolean("key_darkmode", false);

        if (isInNightMode) {
            setContentView(R.layout.activity_main_dark);
        }
        else {
            setContentView(R.layout.activity_main_light);
        }

        mTracker = ((QuranApplication) getApplication()).getDefaultTracker();

        if (VersionCheck.isLollipopOrAbove())
            setupWindowAnimations();

        myToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The database handler is needed before the intent check below, which looks up the page
        // number for a surah and verse.
        dbHandler = new QuranDBHandler(this, null, null, 1);

        // A plain launch has no extras, so getExtras() returns null and the resulting
        // NullPointerException is caught and logged; only when both SURAH and VERSE are present
        // (neither is the -1 default) does the activity forward to QuranActivity.
        try {
            int surahNo = this.getIntent().getExtras().getInt("SURAH", -1);
            int verseNo = this.getIntent().getExtras().getInt("VERSE", -1);
            if (surahNo != -1 && verseNo != -1) {
                int pageNo = dbHandler.retrievePageNo(surahNo, verseNo);
                goToQuranActivity(pageNo, surahNo, verseNo);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Must come after myToolbar is assigned, because the tip is anchored to the toolbar;
        // isFirstTime also flips its flag here, so the tip appears on one launch only.
        if (isFirstTime())
            showSettingsTips();

        mainPager = (ViewPager) findViewById(R.id.mainPager);
        mainTabLayout = (TabLayout) findViewById(R.id.mainTabLayout);
        toolbarTextView = (TextView) findViewById(R.id.toolbarTextView);
        searchRL3 = (RelativeLayout) findViewById(R.id.searchRL3);
        fragmentManager = getSupportFragmentManager();
        searchVP = (ViewPager) findViewById(R.id.searchVP);
        searchPB = (ProgressBar) findViewById(R.id.searchPB);
        searchTV = (TextView) findViewById(R.id.searchTV);
        searchTV2 = (TextView) findViewById(R.id.searchTV2);
        searchRL = (RelativeLayout) findViewById(R.id.searchRL);
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        searchIV = (ImageView) findViewById(R.id.searchIV);
        searchIV2 = (ImageView) findViewById(R.id.searchIV2);
        searchModels = new ArrayList();

        //Tab ID 1: the toolbar shows the title of the selected tab
        if (tabID.equalsIgnoreCase("1")) {
            String tabTitle = MultiText.getString(this, R.string.tab_surah);
            toolbarTextView.setText(tabTitle);
        } else {
            String toolbarTitle = MultiText.getString(this, R.string.main_title);
            toolbarTextView.setText(toolbarTitle);
        }

        mainAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        mainPager.setAdapter(mainAdapter);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        Log.i(TRACKER_TAG, "Setting screen name: Surah List Screen");
                        mTracker.setScreenName("Image~" + "Surah List Screen");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                        if (tabID.equalsIgnoreCase("1")) {
                            String textViewCaption = MultiText.getString(MainActivity.this, R.string.tab_surah);
                            toolbarTextView.setText(textViewCaption);
                        }
                        break;
                    case 1:
                        Log.i(TRACKER_TAG, "Setting screen name: Juz List Screen");
                        mTracker.setScreenName("Image~" + "Juz List Screen");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                        if (tabID.equalsIgnoreCase("1")) {
                            String textViewCaption = MultiText.getString(MainActivity.this, R.string.tab_juz);
                            toolbarTextView.setText(textViewCaption);
                        }
                        break;
                    case 2:
                        Log.i(TRACKER_TAG, "Setting screen name: Recent List Screen");
                        mTracker.setScreenName("Image~" + "Recent List Screen");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                        if (tabID.equalsIgnoreCase("1")) {
                            String textViewCaption = MultiText.getString(MainActivity.this, R.string.tab_bookmark);
                            toolbarTextView.setText(textViewCaption);
                        }
                        break;
                }

                // Every tab change resets the stored "key_surah" to 0, the same reset done when
                // leaving through the back button.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putInt("key_surah", 0);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mainTabLayout.setupWithViewPager(mainPager);

        // Icons are only added when the tabs do not drive the toolbar title; the loop assumes the
        // adapter provides exactly three tabs, indexes 0 to 2, since getTabAt returns null for a
        // missing tab.
        if (!tabID.equalsIgnoreCase("1"))
            for (int i = 0; i < 3; i++) {
                //Matching resource to correct position
                int icon = -1;
                switch (i) {
                    case 0:
                        icon = R.drawable.icon_surah;
                        break;

                    case 1:
                        icon = R.drawable.icon_juz;
                        break;
                    case 2:
                        icon = R.drawable.icon_bookmark;
                        break;
                }
                /*Set Icon*/
                mainTabLayout.getTabAt(i).setIcon(icon);
            }

        this.searchVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                  public void onPageScrollStateChanged(int state) {
                                                  }

                                                  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                  }

                                                  // Arrow images hint which directions have more
                                                  // result pages: on the first page only the right
                                                  // arrow is white, on the last only the left, and in
                                                  // between both; the middle branch can only be
                                                  // reached when there are more than two pages.
                                                  public void onPageSelected(int position) {
                                                      if (position == 0) {
                                                          MainActivity.this.searchIV.setImageResource(R.drawable.ic_right_flat_arrow_white);
                                                          MainActivity.this.searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_grey);
                                                      } else if (position == MainActivity.this.adapter.getCount() - 1) {
                                                          MainActivity.this.searchIV.setImageResource(R.drawable.ic_right_flat_arrow_grey);
                                                          MainActivity.this.searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_white);
                                                      } else if (MainActivity.this.adapter.getCount() > 2) {
                                                          MainActivity.this.searchIV.setImageResource(R.drawable.ic_right_flat_arrow_white);
                                                          MainActivity.this.searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_white);
                                                      }
                                                      // The caption shows the result range of the selected
                                                      // page; for example, selecting position 1 whose
                                                      // fragment holds 20 items gives start 21 and end 40.
                                                      int start = MainActivity.this.getStartTotal(position);
                                                      int end = MainActivity.this.getEndTotal(start);
                                                      String pagingString = MultiText.getString(MainActivity.this, R.string.search_view_result) + " " + String.valueOf(start) + " - " + String.valueOf(end);

                                                      MainActivity.this.searchTV2.setText(pagingString);
                                                  }
                                              }
        );
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(fade);
        }
    }

    /**
     * Arms a repeating daily broadcast to WeeklyReceiver at the time stored in "key_time2",
     * defaulting to today at 15:00:00 when nothing is stored.
     */
    private void setNotificationAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            Long chosenTime = preferences.getLong("key_time2", calendar.getTimeInMillis());
            Calendar firstTrigger = Calendar.getInstance();
            firstTrigger.setTimeInMillis(chosenTime);
            // A stored time that has passed would fire at once: the first trigger is its next turn.
            while (firstTrigger.getTimeInMillis() <= System.currentTimeMillis())
                firstTrigger.add(Calendar.DATE, 1);
            Intent intent = new Intent(this, WeeklyReceiver.class);
            // Request code 0 and the same explicit intent give the same PendingIntent on every
            // call, so the cancel below removes the alarm set on the previous onResume instead of
            // stacking another one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (null != alarmManager) {
                alarmManager.cancel(pendingIntent);
                // RTC_WAKEUP uses wall-clock time and wakes the device; the first trigger is the
                // stored time and it repeats every INTERVAL_DAY.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTrigger.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_settings).setTitle(MultiText.getString(this, R.string.action_settings));
        menu.findItem(R.id.action_search).setTitle(MultiText.getString(this, R.string.action_search));
        // The search view lives inside this menu item, so mainSV and myActionMenuItem are null
        // until the menu has been created; onBackPressed and onFocusChange depend on them.
        myActionMenuItem = menu.findItem(R.id.action_search);
        mainSV = (SearchView) myActionMenuItem.getActionView();
        mainSV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchModels != null) {
                    // Old results are dropped before the new query is checked, even if it is then
                    // rejected.
                    searchModels.clear();
                }
                mainSV.clearFocus();
                mainSV.setSelected(false);

                // The check runs on the query with all Unicode separator characters removed: "al
                // fatihah" becomes "alfatihah" and passes, while "a b" becomes "ab", length 2, and
                // is rejected.
                String queryText = mainSV.getQuery().toString().replaceAll("\\p{Z}", "");

                if (queryText.length() < 3 || TextUtils.isEmpty(query)) {
                    String errorText = MultiText.getString(MainActivity.this, R.string.query_error);
                    MultiText.showToast(MainActivity.this, errorText);
                } else if (Pattern.matches("[a-zA-Z]+", queryText)) {
                    hideKeyboard(mainSV);
                    fetchContent(query);
                    MainActivity.this.queryText = query;
                    // The tab pager is hidden and the search panel shown straight away, before
                    // results arrive; the progress bar appears through onTaskStarted.
                    mainPager.setVisibility(View.GONE);
                    searchRL3.setVisibility(View.VISIBLE);
                } else{
                    String errorText = MultiText.getString(MainActivity.this, R.string.query_character_error);
                    MultiText.showToast(MainActivity.this, errorText);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        ImageView closeButton = (ImageView) this.mainSV.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear_white_24px);
        EditText searchText = (EditText) this.mainSV.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(Color.WHITE);
        String searchHint = MultiText.getString(this, R.string.search_hint);
        this.mainSV.setQueryHint(searchHint);
        MenuItemCompat.setOnActionExpandListener(this.myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                MainActivity.this.searchModels.clear();
                MainActivity.this.adapter = new SearchPagerAdapter(MainActivity.this.getSupportFragmentManager());
                MainActivity.this.searchVP.setAdapter(MainActivity.this.adapter);
                MainActivity.this.mainPager.setVisibility(View.VISIBLE);
                MainActivity.this.searchRL3.setVisibility(View.GONE);
                MainActivity.this.searchLL.setVisibility(View.GONE);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                // The main screen is finished when opening settings, so returning to it creates a
                // new instance that rereads the theme and tab preferences.
                finish();
                return true;

            case R.id.action_search:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When search results are showing, back collapses the search item, which runs the collapse
     * listener to bring back the tabs; otherwise the stored "key_surah" is reset to 0 and the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (searchRL3.getVisibility() == View.VISIBLE)
            myActionMenuItem.collapseActionView();
        else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("key_surah", 0);
            editor.apply();
            finish();
        }
    }

    //Checks whether the app is opened for the first time
    private boolean isFirstTime() {
        SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = activityPreferences.getBoolean("DatabaseCreatedBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = activityPreferences.edit();
            editor.putBoolean("DatabaseCreatedBefore", true);
            editor.apply();
        }
        return !ranBefore;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alarm is re-armed on every resume, so a time changed in settings takes effect when
        // the user comes back here.
        setNotificationAlarm();
        // Paired with the unregister in onPause; registering again without it would throw or leak
        // the receiver.
        registerReceiver(receiver, new IntentFilter("com.dalvavik.qurantestbed.ui.activities"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the static flag as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isInPortraitMode = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isInPortraitMode = false;

        }
    }

    /**
     * Opens MuqaddimahActivity for the given surah position with "ACT" set to false; sharedView
     * must be non-null on Lollipop and above because its transition name is read.
     */
    public void goToMuqaddimahActivity(int position, View sharedView) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Pair.<View, String>create(sharedView, sharedView.getTransitionName()) : null);
        Bundle bundle = new Bundle();
        bundle.putInt("SURAH", position);
        bundle.putBoolean("ACT", false);
        Intent intent = new Intent(MainActivity.this, MuqaddimahActivity.class);
        intent.putExtras(bundle);
        startActivity(intent, options.toBundle());
    }

    //Starting QuranActivity
    public void goToQuranActivity(int position) {
        // Starts reading at a page position with no transition and marks hasChanged.
        Intent intent = new Intent(MainActivity.this, QuranActivity.class);
        intent.putExtra("POSITION", position);
        hasChanged = true;
        startActivity(intent);
    }

    //Starting QuranActivity
    public void goToQuranActivity(int position, final View sharedView) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                VersionCheck.isLollipopOrAbove() ? Pair.<View, String>create(sharedView, sharedView.getTransitionName()) : null);

        Intent intent = new Intent(MainActivity.this, QuranActivity.class);
        intent.putExtra("POSITION", position);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * Used by onCreate when the app is opened for a specific verse: besides the page position it
     * forwards SURAH and VERSE so QuranActivity can locate the verse on that page.
     */
    public void goToQuranActivity(int position, int surahNo, int verseNo) {
        Intent intent = new Intent(MainActivity.this, QuranActivity.class);
        intent.putExtra("POSITION", position);
        Bundle bundle = new Bundle();
        bundle.putInt("SURAH", surahNo);
        bundle.putInt("VERSE", verseNo);
        intent.putExtras(bundle);
        hasChanged = true;
        startActivity(intent);
    }


    private void showSettingsTips() {
        // The language code is normalized to a capitalized form to pick a per-language showcase
        // style; for the default "BM" it becomes "bm" and then "Bm", so the style looked up is
        // "CustomShowcaseThemeBm".
        final String id_lang = PreferenceManager.getDefaultSharedPreferences(this).getString("key_language", "BM").toLowerCase();

        ViewTreeObserver vto = myToolbar.getViewTreeObserver();
        if (vto.isAlive()) {
            Log.d("FRAGMENT", "vto isAlive");
            // Waits for a layout pass because the toolbar has no position until then; the showcase
            // points at its top-right corner, where the settings item sits.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    String settingsTitle = MultiText.getString(MainActivity.this, R.string.action_settings);
                    String settingsGuide = MultiText.getString(MainActivity.this, R.string.guide_settings);
                    //Pick the showcase style for the current language
                    String id = id_lang.toUpperCase().charAt(0) + id_lang.substring(1, id_lang.length());
                    // getIdentifier returns 0 when no style of that name exists for the language.
                    int resource = MainActivity.this.getResources().getIdentifier("CustomShowcaseTheme" + id, "style", MainActivity.this.getPackageName());

                    Log.i("LANG", "id: " + id);

                    new ShowcaseView.Builder(MainActivity.this)
                            .setTarget(new PointTarget(myToolbar.getRight(), myToolbar.getTop()))
                            .setContentTitle(settingsTitle)
                            .setShowcaseEventListener(new OnShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewHide(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                    Log.i("TIPS", "Dismissed");
                                }

                                @Override
                                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                }
                            })
                            .setContentText(settingsGuide)
                            .setStyle(resource)
                            .hideOnTouchOutside()
                            .build();
                    // The listener removes itself after the first layout pass so the tip is built
                    // only once, using the method name available on the running platform version.
                    if (VersionCheck.isJellyBeanOrAbove())
                        myToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        myToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                }
            });
        }
    }

    /**
     * Takes the window token from the given view, so the view must be attached to a window for the
     * keyboard to close.
     */
    private void hideKeyboard(View view) {

        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing while a search is already running; otherwise clears old results and starts
     * SearchAsyncTask with this activity as both context and listener.
     */
    private void fetchContent(String query) {
        if (!isTaskRunning) {
            if ((this.searchModels != null) && (!this.searchModels.isEmpty())) {
                this.searchModels.clear();
                Log.d("LIST", "CLEARING");
            }
            new SearchAsyncTask(this, this).execute(new String[]{query});
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if ((hasFocus) && (this.activityStartup)) {
            this.mainSV.clearFocus();
            this.activityStartup = false;
        }
    }

    @Override
    public void onTaskStarted() {
        this.searchPB.setVisibility(View.VISIBLE);
        this.isTaskRunning = true;
    }

    @Override
    public List onTaskCompleted(List<SearchModel> searchModels) {
        if (searchModels == null) {
            return null;
        }
        this.searchModels = searchModels;

        searchLL.setVisibility(View.VISIBLE);
        searchLL.requestFocus();

        adapter = new SearchPagerAdapter(getSupportFragmentManager());
        adapter.setList(this.searchModels);

        // Fewer than two result pages means there is nothing to swipe to, so both arrows are
        // hidden; otherwise both are made visible.
        if (adapter.getCount() < 2) {
            hideArrows();
        } else if (adapter.getCount() >= 2) {
            searchIV.setVisibility(View.VISIBLE);
            searchIV2.setVisibility(View.VISIBLE);
        }
        searchVP.setAdapter(adapter);

        this.searchPB.setVisibility(View.GONE);
        this.searchTV.setVisibility(View.VISIBLE);
        this.searchTV2.setVisibility(View.VISIBLE);
        // Pages hold 20 results each, matching getStartTotal; with 45 results the count reads 45
        // and the range reads 1-20, and with 7 results it reads 1-7.
        if (searchModels.size() > 0) {
            String searchResultText = MultiText.getString(this, R.string.search_result);
            String searchResultCount = this.searchModels.size() + " " + searchResultText.toUpperCase();
            this.searchTV.setText(searchResultCount);

            String searchViewResultText = MultiText.getString(this, R.string.search_view_result);
            if (this.searchModels.size() > 20) {
                String searchViewResultString = searchViewResultText + " 1-" + 20;
                this.searchTV2.setText(searchViewResultString);
            } else {
                String searchViewResultString = searchViewResultText + " 1-" + this.searchModels.size();
                this.searchTV2.setText(searchViewResultString);
            }
        } else {
            String searchNoResultString = MultiText.getString(this, R.string.no_result);
            this.searchTV.setText(searchNoResultString.toUpperCase());
            this.searchTV2.setText("");
        }
        this.searchRL.setVisibility(View.VISIBLE);

        // Cleared last, after the views are updated, so fetchContent accepts a new query only once
        // this result has been shown.
        this.isTaskRunning = false;
        return searchModels;
    }

    private void hideArrows() {
        this.searchIV.setVisibility(View.GONE);
        this.searchIV2.setVisibility(View.GONE);
    }

    /**
     * The last result number on the current page is the start plus that page fragment's item count
     * minus one; it relies on the adapter having a registered fragment for the current item.
     */
    int getEndTotal(int start) {
        return start - 1 + this.adapter.getRegisteredFragment(this.searchVP.getCurrentItem()).searchModelList.size();
    }

    /**
     * Each result page holds 20 entries, so position 0 starts at 1, position 1 at 21 and position
     * 2 at 41.
     */
    int getStartTotal(int position) {
        return position * 20 + 1;
    }
}
