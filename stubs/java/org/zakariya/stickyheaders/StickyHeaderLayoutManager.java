/*
 * Stand-in for org.zakariya.stickyheaders' StickyHeaderLayoutManager, which no registry here
 * serves: lays the SectioningAdapter's header and item rows out in one vertical list (headers
 * scroll with their rows instead of sticking).
 */
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super(null);
    }
}
