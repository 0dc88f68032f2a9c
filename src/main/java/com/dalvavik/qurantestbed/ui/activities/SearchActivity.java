/*
 * Runs a text search and lists the matches, returning the one the user picks to the activity that
 * started it. Submitting a query, or calling search, checks its length and passes it to
 * fetchContent, which starts a SearchAsyncTask. The task reports back through the TaskListener
 * callbacks. onTaskStarted shows the progress bar and marks a search as running. onTaskCompleted
 * swaps in the result list, rebuilds the RecyclerView adapter and writes the result count.
 * isTaskRunning is the shared state that stops a second search from starting while one is still in
 * progress. Tapping a row of the ListView ends the activity with that row's SearchModel as the
 * result.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.SearchModel;
import com.dalvavik.qurantestbed.ui.adapters.SearchRVAdapter;
import com.dalvavik.qurantestbed.util.MultiText;
import com.dalvavik.qurantestbed.util.SearchAsyncTask;
import com.dalvavik.qurantestbed.util.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements TaskListener, View.OnFocusChangeListener{

    private List<SearchModel> searchModels;
    private RelativeLayout searchRL;
    private RelativeLayout searchRL2;
    private LinearLayout searchLL;
    private SearchView searchSV;
    private RecyclerView searchRV;
    private ProgressBar searchPB;
    private SearchRVAdapter adapter;
    private TextView search_resultTV;
    private String langID;
    public String queryText;

    /**
     * True until the first focus event arrives, so only the focus taken at startup is dropped.
     */
    private boolean activityStartup = true;
    /**
     * Set only by onTaskStarted and cleared only by onTaskCompleted on a non-null result;
     * fetchContent starts nothing while it is true.
     */
    private boolean isTaskRunning = false;
    private boolean isInNightMode = false;

    private ListView searchLV;

    SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        searchLV = (ListView) findViewById(R.id.searchLV);
        searchRL = (RelativeLayout) findViewById(R.id.searchRL);
        searchRL2 = (RelativeLayout) findViewById(R.id.searchRL2);
        searchSV = (SearchView) findViewById(R.id.searchSV);
        searchRV = (RecyclerView) findViewById(R.id.searchRV);
        searchPB = (ProgressBar) findViewById(R.id.searchPB);
        search_resultTV = (TextView) findViewById(R.id.search_resultTV);


        // The stored language code is lower-cased and used as a suffix for string resource names,
        // e.g. "BM" becomes "bm" and the hint is read from "search_hint_bm". If that name has no
        // resource, getIdentifier returns 0 and getString throws.
        langID = preferences.getString("key_language","BM").toLowerCase();
        isInNightMode = preferences.getBoolean("key_darkmode",false);

        if(isInNightMode) {
            searchLV.setBackgroundColor(Color.WHITE);
            searchRL2.setBackgroundColor(Color.BLACK);
            searchLL.setBackgroundColor(Color.BLACK);
        } else {
            searchRL2.setBackgroundColor(Color.WHITE);
            searchLL.setBackgroundColor(Color.WHITE);
        }

        searchLV.setItemsCanFocus(false);

        // The selected model goes back under the "result" key with RESULT_OK. The caller only
        // receives it if it started this activity for a result.
        searchLV.setOnItemClickListener(
                (parent, view, position, id) -> {
                    SearchModel searchModel = (SearchModel) parent.getAdapter().getItem(position);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",searchModel);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                });
        String hint = getResources().getString(
                getResources().getIdentifier("search_hint_" + langID, "string", getPackageName()));
        searchSV.setIconifiedByDefault(false);
        searchSV.setQueryHint(hint);
        // This focus request is immediately undone by onFocusChange on its first call.
        searchSV.requestFocus();
        searchSV.setOnQueryTextFocusChangeListener(this);

        searchSV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (searchModels != null){
                    searchModels.clear();
                    adapter.notifyDataSetChanged();
                }

                String itemQuery = searchSV.getQuery().toString();

                // \p{Z} removes every Unicode separator, so only non-space characters count toward
                // the minimum. For example, "a b" becomes "ab", whose length is 2, and is
                // rejected. An accepted query is still sent with its spaces intact.
                itemQuery = itemQuery.replaceAll("\\p{Z}", "");

                if(itemQuery.length() < 3){
                    String toastMessage = MultiText.getString(SearchActivity.this,R.string.query_error);
                    MultiText.showToast(SearchActivity.this,toastMessage);
                }

                else {
                    fetchContent(query);
                    queryText = query;

                }
                // Returning true marks the submit as handled, so the SearchView does not run its
                // default search action.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Replaces the SearchView's own close behaviour: it empties the query, hides the results
        // panel and empties the list. searchModels and adapter are only assigned at the end of
        // onCreate, but that happens before any click can arrive.
        View closeBtn = searchSV.findViewById(R.id.search_close_btn);

        closeBtn.setOnClickListener(view -> {
            searchSV.setQuery("",false);
            searchRL.setVisibility(View.GONE);
            searchModels.clear();
            adapter.notifyDataSetChanged();
        });

        searchModels = new ArrayList<>();
        adapter = new SearchRVAdapter(this, this,searchModels);
        setRVAdapter();
    }



    /**
     * Takes a View so it can serve as a click handler. It applies the same three-character check
     * as submit and sets queryText the same way.
     */
    public void search(View view){
        String itemQuery = searchSV.getQuery().toString();
        itemQuery = itemQuery.replaceAll("\\p{Z}", "");

        if(itemQuery.length() < 3){
            String toastMessage = MultiText.getString(this,R.string.query_error);
            MultiText.showToast(this,toastMessage);
        }
        else{
            String query = searchSV.getQuery().toString();
            fetchContent(query);
            queryText = query;
        }
    }

    // Drops the focus the search view takes when the activity first opens
    @Override
    public void onFocusChange(View view, boolean hasFocused) {

        if(hasFocused && activityStartup) {
            searchSV.clearFocus();
            activityStartup = false;
        }

    }

    /**
     * While a search is running the call is silently ignored. Otherwise the old results are
     * cleared and the adapter notified, so the list empties before the new task starts.
     */
    private void fetchContent(String query){
        if (!isTaskRunning) {
            if ((searchModels != null) && !searchModels.isEmpty()) {
                searchModels.clear();
                adapter.notifyDataSetChanged();
                Log.d("LIST", "CLEARING");
            }
           SearchAsyncTask searchAsyncTask = new SearchAsyncTask(SearchActivity.this, this);
            searchAsyncTask.execute(query);
        }
    }

    @Override
    public void onTaskStarted() {
        searchPB.setVisibility(View.VISIBLE);
        searchRL.setVisibility(View.GONE);
        isTaskRunning = true;
    }

    /**
     * A null result returns at once, leaving the progress bar shown and isTaskRunning as it was.
     */
    @Override
    public List onTaskCompleted(List<SearchModel> result) {
        if (result == null)
            return null;
        else {
            // The field is pointed at the task's list and a new adapter is built around it, so the
            // earlier adapter and list are no longer shown.
            searchModels = result;
            adapter = new SearchRVAdapter(SearchActivity.this, this, searchModels);
            searchRV.setAdapter(adapter);
            search_resultTV.setVisibility(View.VISIBLE);
            if(searchModels.size() > 0){
                String msg = getResources().getString(
                        getResources().getIdentifier("search_result_" + langID, "string", getPackageName()));
                // For 5 matches the label reads "5 " followed by the upper-cased search_result_
                // string for the current language.
                search_resultTV.setText(searchModels.size() + " " + msg.toUpperCase());
            }
            else{
                String msg = getResources().getString(
                        getResources().getIdentifier("no_result_" + langID, "string", getPackageName()));
                search_resultTV.setText(msg.toUpperCase());
            }

            searchPB.setVisibility(View.GONE);
            searchRL.setVisibility(View.VISIBLE);
            isTaskRunning = false;
        }


        return result;
    }

    /**
     * Sets up the RecyclerView once in onCreate. The divider drawable is white in night mode and
     * dark otherwise, to contrast with the background.
     */
    private void setRVAdapter() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        searchRV.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
        if(isInNightMode){
            itemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.white_divider));
        }
        else{
            itemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.dark_divider));
        }

        searchRV.addItemDecoration(itemDecoration);

        searchRV.setItemAnimator(new DefaultItemAnimator());

        searchRV.setAdapter(adapter);
    }

}
