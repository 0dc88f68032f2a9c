/*
 * Runs a keyword search through QuranDBHandler on a background thread and reports to a
 * TaskListener before and after it. onTaskStarted is called on the UI thread before the search
 * runs. doInBackground then queries the database off the UI thread. onTaskCompleted gets the
 * resulting list back on the UI thread, or null when no query was given.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvavik.qurantestbed.model.SearchModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This AsyncTask is ie. to cater for the retrieving of the data
 * from the database in a SEPARATE thread
 */
public class SearchAsyncTask extends AsyncTask <String, String, List<SearchModel>> {

    /* The variables here will help us in the below implementations */
    private WeakReference<Context> activityReference;
    private QuranDBHandler dbHandler;
    private TaskListener listener;

    public SearchAsyncTask(TaskListener callback, Context context) {
        listener = callback;
        // Holding the context weakly lets a finished activity be garbage-collected while the
        // search is still running.
        activityReference = new WeakReference<>(context);
        Context activity = activityReference.get();
        dbHandler = new QuranDBHandler(activity, null, null, 1);
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStarted();
    }

    @Override
    protected List<SearchModel> doInBackground(String... args) {

        String query = null;

        // Only the first argument is used; with no arguments the query stays null and null goes to
        // onTaskCompleted.
        if (args.length > 0) {
            query = args[0];

        }

        if (query != null) {
            Log.d("TASK", "query is NOT null");

            // get() returns null if the context has already been collected.
            Context activity = activityReference.get();

            return dbHandler.retrieveBySearchKeyword(activity, query);

        } else
            Log.d("TASK", "query is null");

        return null;
    }

    @Override
    protected void onPostExecute(List<SearchModel> result) {
        super.onPostExecute(result);
        Log.v("FetchContentTask", "onPostExecute() result: "+ result);

        listener.onTaskCompleted(result);
    }
}
