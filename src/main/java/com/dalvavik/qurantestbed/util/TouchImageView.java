package com.dalvavik.qurantestbed.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvavik.qurantestbed.model.QuranModel;

import java.util.List;

/**
 * TouchImageView shows a Quran page, hands every touch to the page fragment for the verse
 * hit-test, and draws the selected verse's line boxes over the image.
 */
public class TouchImageView extends AppCompatImageView {

    /* Single rectangle; all zeros clears the highlight */
    private float left, top, right, bottom;
    private int numLines;
    private List<QuranModel> quranModelList;
    /* Page-image pixels per view pixel */
    private double mainXScale, mainYScale;
    private OnTouchListener touchListener;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener sees each touch first; the view still handles it, so long clicks keep working.
     */
    public void setTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setARGB(90, 50, 205, 50); // translucent green

        if (numLines == 0)
            canvas.drawRect(left, top, right, bottom, paint);
        else {
            for (int i = 0; i < numLines; i++) {
                QuranModel line = quranModelList.get(i);
                canvas.drawRect((float) (line.get_X1() / mainXScale), (float) (line.get_Y1() / mainYScale),
                        (float) (line.get_X2() / mainXScale), (float) (line.get_Y2() / mainYScale), paint);
            }
        }
    }

    public void canvasParameter(int lineNumber, double left, double top, double right, double bottom) {
        this.left = (float) left;
        this.top = (float) top;
        this.right = (float) right;
        this.bottom = (float) bottom;
        this.numLines = lineNumber;
    }

    public void canvasParameter(List<QuranModel> quranModelList, double mainXConstant, double mainYConstant) {
        this.numLines = quranModelList.size();
        this.quranModelList = quranModelList;
        this.mainXScale = mainXConstant;
        this.mainYScale = mainYConstant;
    }
}
