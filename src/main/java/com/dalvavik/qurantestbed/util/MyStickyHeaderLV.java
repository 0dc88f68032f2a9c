/*
 * A StickyListHeadersListView that intercepts every touch event.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyStickyHeaderLV extends StickyListHeadersListView {
    public MyStickyHeaderLV(Context context) { super(context); }
    public MyStickyHeaderLV(Context context,AttributeSet attrs) { super(context, attrs);}
    public MyStickyHeaderLV(Context context,AttributeSet attrs,int defStyle) { super(context, attrs, defStyle); }

    /**
     * Returning true sends each gesture to this list's own onTouchEvent, so child rows never
     * receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { return true; }
}
