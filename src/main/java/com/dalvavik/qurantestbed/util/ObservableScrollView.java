/*
 * A ScrollView that paints translucent highlight rectangles over its content and passes every
 * scroll change to one registered ScrollViewListener. It has two drawing modes, picked in onDraw
 * by numLines. When numLines is zero it draws the single rectangle stored by the five-argument
 * canvasParameter. Otherwise it draws one rectangle per QuranModel in the stored list, dividing
 * that model's coordinates by the X and Y scale factors. The list and scale factors come from the
 * list-taking canvasParameter, and addingBookmarksToCollection can later grow that list.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalvavik.qurantestbed.model.QuranModel;

import java.util.List;

/**
 * ObservableScrollView is the class that is going to enable TRACKING of the
 * vertical-scrolling activity which is going to help with the highlighting of
 * the "identified bookmarks" while performing the vertical-scrolling.
 */
public class ObservableScrollView extends ScrollView {

    /* Variables specifically for holding the "actual" parameters of the bookmark positions */
    private float left, top, right, bottom;
    /* Others */
    private int numLines;
    private ScrollViewListener scrollViewListener = null;
    private List<QuranModel> quranModelList;
    /* Scaling "magnitude" */
    private double mainXScale, mainYScale;

    public ObservableScrollView(Context context) {
        super(context);
        // ScrollView, like other ViewGroups, is flagged not to draw itself by default, so onDraw
        // would never run; clearing the flag here and in each constructor lets the highlights
        // appear.
        setWillNotDraw(false);

    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // subline-related
        Paint paint = new Paint();

        // An alpha of 80 out of 255 is about 31% opacity, so the text under each highlight stays
        // readable.
        paint.setARGB(80, 180, 164, 234); // kinda blue


        // Zero selects single-rectangle mode, which uses left/top/right/bottom exactly as stored,
        // with no scaling.
        if (numLines == 0)
            canvas.drawRect(left, top, right, bottom, paint);
        else {

            int scaledLeft;
            int scaledRight;
            int scaledTop;
            int scaledBottom;

            // scale each stored bookmark rectangle down to view coordinates
            for (int i = 0; i < numLines; i++) {

                // Stored coordinates are divided down to view pixels and the int cast truncates,
                // e.g. X1 = 601 with mainXScale = 2.0 gives 300.
                scaledLeft = (int) (quranModelList.get(i).get_X1() / mainXScale);
                scaledRight = (int) (quranModelList.get(i).get_X2() / mainXScale);

                scaledTop = (int) (quranModelList.get(i).get_Y1() / mainYScale);
                scaledBottom = (int) (quranModelList.get(i).get_Y2() / mainYScale);

                canvas.drawRect(scaledLeft, scaledTop,
                                scaledRight, scaledBottom, paint);

            }
        }

    }


    /**
     * Stores one rectangle already in view coordinates; lineNumber becomes numLines, so any
     * nonzero value switches onDraw to list mode instead.
     */
    public void canvasParameter(int lineNumber, double left, double top, double right, double bottom) {

        this.left = (float) left;
        this.top = (float) top;
        this.right = (float) right;
        this.bottom = (float) bottom;

        this.numLines = lineNumber;

    }


    /**
     * Appends to the list held from canvasParameter, so that method must run first; the held list
     * is the caller's own object, so the caller sees the additions too. numLines is recounted so
     * the new entries are drawn.
     */
    public void addingBookmarksToCollection(List<QuranModel> bookmarks) {

        for (int z = 0; z < bookmarks.size(); z++)
            quranModelList.add(bookmarks.get(z));

        numLines = quranModelList.size();
    }

    /**
     * The scale constants are the divisors used in onDraw and must be nonzero; 2.0 halves every
     * coordinate.
     */
    public void canvasParameter(List<QuranModel> quranModelList, double mainXConstant, double mainYConstant) {
        this.numLines = quranModelList.size();
        this.quranModelList = quranModelList;
        this.mainXScale = mainXConstant; // constants to be used for scaled information
        this.mainYScale = mainYConstant;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener stays null until setScrollViewListener is called, so scrolls before that
        // only reach the base class.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
