/*
 * Runs a letters-only text search and shows the matches as swipeable pages in a ViewPager, with up
 * to 20 results per page. A submitted query is checked and passed to fetchContent, which starts a
 * SearchAsyncTask. The task reports back through the TaskListener callbacks, which toggle the
 * progress bar and isTaskRunning. onTaskCompleted builds a new SearchPagerAdapter over the result
 * list and writes the total. The page-change listener then keeps the arrow images and the "start -
 * end" range text in step with the current page. The close button rebuilds an empty adapter, hides
 * the results panel and hides the arrows.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.adapters.SearchPagerAdapter;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.SearchAsyncTask;
import com.dalvavik.qurantestbed.util.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchTestActivity extends AppCompatActivity implements TaskListener,View.OnFocusChangeListener {

    private ViewPager searchVP;
    private SearchView searchSV;
    private ProgressBar searchPB;
    private TextView searchTV;
    private TextView searchTV2;
    private RelativeLayout searchRL;
    private LinearLayout searchLL;
    private ImageView searchIV;
    private ImageView searchIV2;

    public String queryText;
    private List<SearchModel> searchModels;

    SharedPreferences preferences;

    SearchPagerAdapter adapter;

    private boolean isTaskRunning = false;
    private boolean activityStartup = true;
    private boolean isInNightMode = false;
    public boolean isFromQuranActivity = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        isInNightMode = preferences.getBoolean("key_darkmode", false);

        // isFromQuranActivity stays true only when the intent has no extras at all. If extras
        // exist without the "QURANACTIVITY" key, getBoolean gives false.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            isFromQuranActivity = extras.getBoolean("QURANACTIVITY");
        }

        if (isInNightMode)
            setContentView(R.layout.activity_search_test_dark);
        else
            setContentView(R.layout.activity_search_test_light);

        searchVP = (ViewPager) findViewById(R.id.searchVP);
        searchSV = (SearchView) findViewById(R.id.searchSV);
        searchPB = (ProgressBar) findViewById(R.id.searchPB);
        searchTV = (TextView) findViewById(R.id.searchTV);
        searchTV2 = (TextView) findViewById(R.id.searchTV2);
        searchRL = (RelativeLayout) findViewById(R.id.searchRL);
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        searchIV = (ImageView) findViewById(R.id.searchIV);
        searchIV2 = (ImageView) findViewById(R.id.searchIV2);
        searchModels = new ArrayList<>();

        String hint = MultiText.getString(this, R.string.search_hint);
        searchSV.setIconifiedByDefault(false);
        searchSV.setInputType(InputType.TYPE_CLASS_TEXT);
        searchSV.setQueryHint(hint);
        searchSV.requestFocus();
        searchSV.setOnQueryTextFocusChangeListener(this);

        searchSV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (searchModels != null) {
                    searchModels.clear();
                }

                String itemQuery = searchSV.getQuery().toString();

                itemQuery = itemQuery.replaceAll("\\p{Z}", "");

                if (itemQuery.length() < 3) {
                    String toastMessage = MultiText.getString(SearchTestActivity.this, R.string.query_error);
                    Toast.makeText(SearchTestActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                } else if (Pattern.matches("[a-zA-Z]+", itemQuery)) {
                    hideKeyboard(searchSV);
                    fetchContent(query);
                    queryText = query;
                } else {
                    String toastMessage = MultiText.getString(SearchTestActivity.this, R.string.query_character_error);
                    Toast.makeText(SearchTestActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });

        // Clearing rebuilds an empty pager adapter instead of notifying the old one, so any pages
        // from the previous search are dropped.
        ImageView closeBtn = (ImageView) searchSV.findViewById(R.id.search_close_btn);

        closeBtn.setOnClickListener(view -> {
            searchRL.setVisibility(View.GONE);
            searchSV.setQuery("", false);
            searchModels.clear();
            adapter = new SearchPagerAdapter(getSupportFragmentManager());
            adapter.setList(searchModels);
            searchVP.setAdapter(adapter);
            hideArrows();
        });


        this.searchVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {


                // On the first page only the right arrow is white, and on the last page only the
                // left one. Middle pages exist only when there are more than two pages; for
                // example, with 3 pages, position 1 shows both arrows white. With a single page,
                // position 0 takes the first branch.
                if (position == 0) {
                    searchIV.setImageResource(R.drawable.ic_right_flat_arrow_white);
                    searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_grey);
                }
                else if(position == adapter.getCount() - 1){
                    searchIV.setImageResource(R.drawable.ic_right_flat_arrow_grey);
                    searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_white);
                }

                else {
                    if(adapter.getCount() > 2) {
                    searchIV.setImageResource(R.drawable.ic_right_flat_arrow_white);
                    searchIV2.setImageResource(R.drawable.ic_left_flat_arrow_white);
                    }
                }
                // For position 2 the range starts at 41. If the current page holds 7 results, the
                // end is 40 + 7 = 47.
                int startTotal = getStartTotal(position);
                int endTotal = getEndTotal(startTotal);
                String searchText = MultiText.getString(SearchTestActivity.this, R.string.search_view_result);
                searchTV2.setText(searchText + " " + startTotal + " - " + endTotal);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }



    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * The list is cleared without notifying the pager. onTaskCompleted installs a fresh adapter
     * anyway.
     */
    private void fetchContent(String query) {

        if (!isTaskRunning) {
            if ((searchModels != null) && !searchModels.isEmpty()) {
                searchModels.clear();
                Log.d("LIST", "CLEARING");
            }
            SearchAsyncTask searchAsyncTask = new SearchAsyncTask(SearchTestActivity.this, this);
            searchAsyncTask.execute(query);
        }
    }

    // Drops the focus the search view takes when the activity first opens
    @Override
    public void onFocusChange(View view, boolean hasFocus) {


        if (hasFocus && activityStartup) {
            searchSV.clearFocus();
            activityStartup = false;
        }

    }

    @Override
    public void onTaskStarted() {
        searchPB.setVisibility(View.VISIBLE);
        isTaskRunning = true;
    }

    @Override
    public List onTaskCompleted(List<SearchModel> result) {
        if (result == null) {
            return null;
        } else {
            searchModels = result;

            adapter = new SearchPagerAdapter(getSupportFragmentManager());
            adapter.setList(searchModels);

            // The arrows appear only when the results span at least two pages.
            if (adapter.getCount() < 2) {
                hideArrows();
            } else if (adapter.getCount() >= 2) {
                searchIV.setVisibility(View.VISIBLE);
                searchIV2.setVisibility(View.VISIBLE);
            }
            searchVP.setAdapter(adapter);


            searchPB.setVisibility(View.GONE);
            searchTV.setVisibility(View.VISIBLE);
            searchTV2.setVisibility(View.VISIBLE);

            if (searchModels.size() > 0) {
                String searchText = MultiText.getString(this, R.string.search_result);
                searchTV.setText(searchModels.size() + " " + searchText.toUpperCase());
                searchText =  MultiText.getString(this, R.string.search_view_result);
                // For example, 35 results show "1-20" on the first page, while 12 results show
                // "1-12".
                if(searchModels.size() > 20) {
                    searchTV2.setText(searchText + " 1-20");
                } else {
                    searchTV2.setText(searchText +  " 1-" + searchModels.size());
                }

            } else {
                String searchText = MultiText.getString(this, R.string.no_result);
                searchTV.setText(searchText.toUpperCase());
                searchTV2.setText("");

            }
            searchRL.setVisibility(View.VISIBLE);
            isTaskRunning = false;
        }


        return result;
    }

    private void hideArrows(){
        searchIV.setVisibility(View.GONE);
        searchIV2.setVisibility(View.GONE);
    }

    // Each page holds up to 20 results
    int getStartTotal(int pagePosition){
        return pagePosition*20 + 1;
    }

   /**
    * Adds the size of the list held by the fragment at the ViewPager's current item, not at any
    * page passed in. It depends on getRegisteredFragment returning a fragment for that item.
    */
   int getEndTotal(int startTotal){
       return startTotal - 1 + adapter.getRegisteredFragment(searchVP.getCurrentItem()).searchModelList.size();
   }

}
