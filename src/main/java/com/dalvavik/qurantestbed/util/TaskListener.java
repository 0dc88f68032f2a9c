/*
 * Callback pair that SearchAsyncTask invokes around its background search.
 */
package com.dalvavik.qurantestbed.util;

import com.dalvavik.qurantestbed.model.SearchModel;

import java.util.List;

public interface TaskListener {
    void onTaskStarted();
    List onTaskCompleted(List<SearchModel> results);
}
