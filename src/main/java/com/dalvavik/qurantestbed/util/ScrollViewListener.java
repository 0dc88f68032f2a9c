package com.dalvavik.qurantestbed.util;

/**
 * This interface is to track the changing of whilst the user is interacting with the
 * ObservableScrollView
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy are the previous ones.
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
