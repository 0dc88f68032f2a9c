/*
 * An image view that paints translucent rectangles on top of its image, after the image itself is
 * drawn. With numLines at zero it draws the single rectangle set by the five-argument
 * canvasParameter. Otherwise it draws one rectangle per CoordinateModel in the stored list, using
 * that model's coordinates directly with no scaling.
 */
package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dalvavik.qurantestbed.model.CoordinateModel;

import java.util.List;

/**
 * QuranImageView is an image view that draws highlight rectangles
 * over the given line coordinates of the page.
 */
public class QuranImageView extends android.support.v7.widget.AppCompatImageView{

    /* Variables specifically for holding the "actual" parameters of the bookmark positions */
    private float left, top, right, bottom, maxLength;
    /* Others */
    private int numLines;
    private List<CoordinateModel> coordinateModelList;

    public QuranImageView(Context context) {
        super(context);
    }

    public QuranImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuranImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* Caters for the subline details! */
        Paint paint = new Paint();
        // An alpha of 100 out of 255 is about 39% opacity, so the page image shows through the
        // highlight.
        paint.setARGB(100, 164, 207, 255); // kinda blue

        // Zero means single-rectangle mode; a nonzero count, including one passed as lineNumber,
        // makes onDraw read the list.
        if (numLines == 0)
            canvas.drawRect(left, top, right, bottom, paint);
        else {
            for (int i = 0; i < numLines; i++)
                canvas.drawRect(coordinateModelList.get(i).getX1(), coordinateModelList.get(i).getY1(),
                        coordinateModelList.get(i).getX2(), coordinateModelList.get(i).getY2(), paint);
        }

    }

    public void canvasParameter(int lineNumber, double left, double top, double right, double bottom) {

        this.left = (float) left;
        this.top = (float) top;
        this.right = (float) right;
        this.bottom = (float) bottom;

        this.numLines = lineNumber;

    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and takes numLines from its size
     * at this moment.
     */
    public void canvasParameter(List<CoordinateModel> coordinateModelList) {
        this.numLines = coordinateModelList.size();
        this.coordinateModelList = coordinateModelList;
    }

    public void maxAyahWidth(float maxLength) {
        this.maxLength = maxLength;
    }

}
